package JP.BrileTec.chatutility;

import net.minecraft.client.Minecraft;

/**
 * NeoForge's start, created by ChatUtilityNeoForgeBootstrap, which also has onClientTick called
 * after each client tick: the NeoForge mixin config leaves KeyboardHandlerMixin out.
 */
public final class ChatUtilityNeoForge {
    public ChatUtilityNeoForge() {
        new ChatUtilityClient().onInitializeClient();
    }

    public void onClientTick() {
        while (ChatUtilityKeyBindings.OPEN_GUI.consumeClick()) {
            ChatUtilityClient.openConfig(Minecraft.getInstance().screen);
        }
    }
}
