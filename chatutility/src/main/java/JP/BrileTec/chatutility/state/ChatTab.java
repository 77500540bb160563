/*
 * Lists the chat tabs, each carrying a fixed translation key returned by translationKey().
 */
package JP.BrileTec.chatutility.state;

public enum ChatTab {
    /**
     * ALL is the tab ChatUtilityState starts on, and the one it returns to on reset or when given
     * null.
     */
    ALL("tab.chatutility.all"),
    PLAYER("tab.chatutility.player"),
    TEAM("tab.chatutility.team"),
    DM("tab.chatutility.dm"),
    SERVER("tab.chatutility.server"),
    CMD("tab.chatutility.cmd"),
    WHITELISTS("tab.chatutility.whitelists"),
    PIN("tab.chatutility.pin");

    private final String translationKey;

    ChatTab(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return this.translationKey;
    }
}
