/*
 * Sets up the shared mixin plugin base with the FORGE loader kind.
 */
package JP.BrileTec.chatutility.bootstrap;

public final class ChatUtilityForgeMixinPlugin extends AbstractChatUtilityMixinPlugin {
    public ChatUtilityForgeMixinPlugin() {
        super(ChatUtilityUniversalRuntime.LoaderKind.FORGE);
    }
}
