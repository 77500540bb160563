// Stand-in for the local player: a name and a position, and the sounds it plays.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public final class LocalPlayer {
    private final String name;
    private final double x;
    private final double y;
    private final double z;

    public LocalPlayer(String name, double x, double y, double z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Component getName() {
        return Component.literal(this.name);
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    /**
     * Plays with no position or sound source; Minecraft plays it in the level at the player.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(sound, volume, pitch);
    }
}
