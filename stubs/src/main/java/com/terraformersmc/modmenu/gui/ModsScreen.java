// Stand-in for Mod Menu's mod list screen, the parent of a config screen opened from it.
package com.terraformersmc.modmenu.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ModsScreen extends Screen {
    private final Screen previous;

    public ModsScreen(Screen previous) {
        super(Component.literal("Mods"));
        this.previous = previous;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.previous);
    }
}
