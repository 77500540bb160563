/*
 * Mixin plugin that reuses the shared base logic, fixed to the NEOFORGE loader kind.
 */
package JP.BrileTec.chatutility.bootstrap;

public final class ChatUtilityNeoForgeMixinPlugin extends AbstractChatUtilityMixinPlugin {
    public ChatUtilityNeoForgeMixinPlugin() {
        super(ChatUtilityUniversalRuntime.LoaderKind.NEOFORGE);
    }
}
