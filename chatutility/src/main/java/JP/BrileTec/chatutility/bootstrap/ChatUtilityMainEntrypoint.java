/*
 * Fabric main entrypoint that prepares the bundled runtime, then reflectively runs its common
 * initialization hook.
 */
package JP.BrileTec.chatutility.bootstrap;

import net.fabricmc.api.ModInitializer;

public final class ChatUtilityMainEntrypoint implements ModInitializer {
    @Override
    public void onInitialize() {
        ChatUtilityRuntime.invokeNoArg("JP.BrileTec.chatutility.ChatUtility", "onInitialize");
    }
}
