/*
 * NeoForge constructs this class for mod id chatutility; the constructor launches the shared
 * runtime with the NeoForge event bus and client tick post-event class, both looked up by
 * reflection, then registers the config screen class by name.
 */
package JP.BrileTec.chatutility.bootstrap;

import net.neoforged.fml.common.Mod;

@Mod("chatutility")
public final class ChatUtilityNeoForgeBootstrap {
    public ChatUtilityNeoForgeBootstrap() {
        ChatUtilityUniversalRuntime.launch(
                ChatUtilityUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.chatutility.ChatUtilityNeoForge",
                neoForgeEventBus(),
                neoForgeClientTickPostEventClass()
        );
        ChatUtilityUniversalRuntime.registerConfigScreen(
                ChatUtilityUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen",
                null
        );
    }

    /**
     * Reads the static EVENT_BUS field reflectively; any lookup failure becomes an
     * IllegalStateException, which aborts construction.
     */
    private static Object neoForgeEventBus() {
        try {
            return Class.forName("net.neoforged.neoforge.common.NeoForge")
                    .getField("EVENT_BUS")
                    .get(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve NeoForge event bus.", exception);
        }
    }

    private static Class<?> neoForgeClientTickPostEventClass() {
        try {
            // The $ is the binary-name form that Class.forName needs for the nested Post class.
            return Class.forName("net.neoforged.neoforge.client.event.ClientTickEvent$Post");
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException("Failed to resolve NeoForge client tick event class.", exception);
        }
    }
}
