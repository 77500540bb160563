// Stand-in for the GUI library's version bridge: sets and reads the client's current screen.
package JP.BrileTec.simpleguiapi.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class SimpleGuiMinecraftCompat {
    private SimpleGuiMinecraftCompat() {
    }

    public static void setScreen(Minecraft minecraft, Screen screen) {
        minecraft.setScreen(screen);
    }

    public static Screen currentScreen(Minecraft minecraft) {
        return minecraft.screen;
    }
}
