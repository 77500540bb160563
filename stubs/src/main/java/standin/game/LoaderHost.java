// Stand-in launcher: what the chosen mod loader's stand-in does at each step of the game's start and run.
package standin.game;

import net.minecraft.client.gui.screens.Screen;

public interface LoaderHost {
    /** Before any game class loads: mods that change game classes register their mixins here. */
    void preLaunch() throws Exception;

    /** Once the game object exists: the mods' own starts. */
    void startMods() throws Exception;

    /** The mod's config screen as the loader's mod list opens it over parent, or null. */
    Screen modConfigScreen(Screen parent);

    /** After each client tick. */
    void afterTick();
}
