/*
 * Fabric client entrypoint that prepares the bundled runtime, then reflectively runs its client
 * initialization hook.
 */
package JP.BrileTec.chatutility.bootstrap;

import net.fabricmc.api.ClientModInitializer;

public final class ChatUtilityClientEntrypoint implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ChatUtilityRuntime.invokeNoArg("JP.BrileTec.chatutility.ChatUtilityClient", "onInitializeClient");
    }
}
