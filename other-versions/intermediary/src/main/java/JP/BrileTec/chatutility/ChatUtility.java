/*
 * Fabric common entry point that performs no setup and only publishes the mod identifier constant.
 */
package JP.BrileTec.chatutility;

import net.fabricmc.api.ModInitializer;

public final class ChatUtility implements ModInitializer {
    public static final String MOD_ID = "chatutility";

    @Override
    public void onInitialize() {
        // Client runtime starts in ChatUtilityClient.
    }
}
