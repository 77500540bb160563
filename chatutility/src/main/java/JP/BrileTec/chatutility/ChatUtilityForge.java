package JP.BrileTec.chatutility;

/**
 * Forge's start, created by ChatUtilityForgeBootstrap once the runtime jar is on the class path.
 * F8 is handled by KeyboardHandlerMixin here.
 */
public final class ChatUtilityForge {
    public ChatUtilityForge() {
        new ChatUtilityClient().onInitializeClient();
    }
}
