// Stand-in for NeoForge's IConfigScreenFactory: the extension point through which a mod offers its config screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public interface IConfigScreenFactory {
    /** Builds the mod's config screen over the mod list's screen. */
    Screen createScreen(ModContainer container, Screen modListScreen);
}
