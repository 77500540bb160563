/*
 * Holds the shared mod id string used for identifiers and the @Mod annotation.
 */
package JP.BrileTec.chatutility;

public final class ChatUtility {
    public static final String MOD_ID = "chatutility";

    public void onInitialize() {
    }
}
