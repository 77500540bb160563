/*
 * Forge entry point: constructing the @Mod class hands control to the universal runtime. It names
 * the Forge client class to launch and the config screen class to register, passing null as the
 * final argument.
 */
package JP.BrileTec.chatutility.bootstrap;

import JP.BrileTec.chatutility.ChatUtility;

import net.minecraftforge.fml.common.Mod;

@Mod(ChatUtility.MOD_ID)
public final class ChatUtilityForgeBootstrap {
    public ChatUtilityForgeBootstrap() {
        ChatUtilityUniversalRuntime.launch(
            ChatUtilityUniversalRuntime.LoaderKind.FORGE,
            "JP.BrileTec.chatutility.ChatUtilityForge"
        );
        ChatUtilityUniversalRuntime.registerConfigScreen(
            ChatUtilityUniversalRuntime.LoaderKind.FORGE,
            "JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen",
            null
        );
    }
}
