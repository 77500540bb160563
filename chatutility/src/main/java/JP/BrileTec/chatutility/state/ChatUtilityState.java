/*
 * Holds client chat state in static fields: the selected tab and a one-shot pending chat input,
 * both cleared by resetRuntimeState. It also formats the player's coordinates and checks senders
 * against the whitelist in the config from ChatUtilityConfigManager.
 */
package JP.BrileTec.chatutility.state;

import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class ChatUtilityState {
    private static ChatTab selectedTab = ChatTab.ALL;
    private static String pendingChatInput = null;

    private ChatUtilityState() {
    }

    public static void resetRuntimeState() {
        selectedTab = ChatTab.ALL;
        pendingChatInput = null;
    }

    public static int chatHistoryLimit() {
        return 16384;
    }

    public static ChatTab getSelectedTab() {
        return selectedTab;
    }

    public static void setSelectedTab(ChatTab tab) {
        // Null maps to ALL, so getSelectedTab never returns null.
        selectedTab = tab == null ? ChatTab.ALL : tab;
    }

    public static void applyVisibleFilter(Object chatComponent) {
    }

    public static void queuePendingChatInput(String value) {
        pendingChatInput = value;
    }

    /**
     * Returns the queued value once, then null until the next queue call. A second queue before a
     * consume overwrites the first value.
     */
    public static String consumePendingChatInput() {
        String value = pendingChatInput;
        pendingChatInput = null;
        return value;
    }

    public static String formatCurrentCoordinates() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            // Returns an empty string rather than coordinates when there is no client or player.
            return "";
        }

        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        if (config.coordinateDecimalEnabled) {
            return String.format(
                Locale.ROOT,
                "%.2f %.2f %.2f",
                client.player.getX(),
                client.player.getY(),
                client.player.getZ()
            );
        }

        // Mth.floor rounds toward negative infinity, so an x of -0.5 prints as -1, not 0.
        return String.format(
            Locale.ROOT,
            "%d %d %d",
            Mth.floor(client.player.getX()),
            Mth.floor(client.player.getY()),
            Mth.floor(client.player.getZ())
        );
    }

    public static boolean isSenderWhitelisted(String sender) {
        if (sender == null || sender.isBlank()) {
            return false;
        }

        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        // The sender is trimmed and lower-cased with Locale.ROOT, so " Steve " matches only a
        // stored "steve". A null list means no sender is whitelisted.
        return config.whitelistPlayers != null
            && config.whitelistPlayers.contains(sender.trim().toLowerCase(Locale.ROOT));
    }

}
