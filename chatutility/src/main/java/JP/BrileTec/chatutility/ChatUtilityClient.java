/*
 * Client entry point: client initialization registers the key mapping, loads the saved config and
 * resets runtime chat state, in that order. openConfig replaces the current screen with the config
 * screen.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;
import JP.BrileTec.chatutility.state.ChatUtilityState121;
import JP.BrileTec.simpleguiapi.client.SimpleGuiMinecraftCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ChatUtilityClient {
    public void onInitializeClient() {
        ChatUtilityKeyBindings.bootstrap();
        ChatUtilityConfigManager.load();
        ChatUtilityState121.resetRuntimeState();
    }

    /**
     * The given parent is handed to the config screen; nothing happens when
     * Minecraft.getInstance() yields null.
     */
    public static void openConfig(Screen parent) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        SimpleGuiMinecraftCompat.setScreen(client, new ChatUtilityConfigScreen(parent));
    }
}
