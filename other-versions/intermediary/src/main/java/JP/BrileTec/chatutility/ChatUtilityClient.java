/*
 * Fabric client entry point: at client initialization it registers the key bindings, loads the
 * saved config and resets runtime state, in that order. openConfig shows the settings screen over
 * a given parent screen, and does nothing when class_310.method_1551() returns null.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;
import JP.BrileTec.chatutility.state.ChatUtilityState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ChatUtilityClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ChatUtilityKeyBindings.bootstrap();
        ChatUtilityConfigManager.load();
        ChatUtilityState.resetRuntimeState();
    }

    public static void openConfig(class_437 parent) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        client.method_1507(new ChatUtilityConfigScreen(parent));
    }
}
