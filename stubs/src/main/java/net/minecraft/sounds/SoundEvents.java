// Stand-in for Minecraft's sound registry: the sounds this build plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup"));
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "ui.button.click"));

    private SoundEvents() {
    }
}
