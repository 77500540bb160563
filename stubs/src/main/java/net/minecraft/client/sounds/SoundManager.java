// Stand-in for Minecraft's sound manager: prints each sound as it plays.
package net.minecraft.client.sounds;

import net.minecraft.sounds.SoundEvent;

public final class SoundManager {
    public void play(SoundEvent sound, float volume, float pitch) {
        System.out.println("sound " + sound.location() + " volume " + volume + " pitch " + pitch);
    }
}
