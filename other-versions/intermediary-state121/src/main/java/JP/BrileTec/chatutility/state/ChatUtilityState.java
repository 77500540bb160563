/*
 * Keeps client-side chat state in static fields: the selected tab, which defaults to ALL, and a
 * one-shot pending input string. It also builds a coordinate string from
 * class_310.method_1551().field_1724, with two decimals or as integers depending on config, and
 * checks sender names against the config whitelist. resetRuntimeState restores both fields to
 * their defaults.
 */
package JP.BrileTec.chatutility.state;

import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class ChatUtilityState {
	private static ChatTab selectedTab = ChatTab.ALL;
	private static String pendingChatInput;

	private ChatUtilityState() {
	}

	public static void resetRuntimeState() {
		selectedTab = ChatTab.ALL;
		pendingChatInput = null;
	}

	public static int chatHistoryLimit() {
		return 16_384;
	}

	public static ChatTab getSelectedTab() {
		return selectedTab;
	}

	public static void setSelectedTab(ChatTab tab) {
		// A null tab falls back to ALL, so getSelectedTab never returns null.
		selectedTab = tab == null ? ChatTab.ALL : tab;
	}

	public static void applyVisibleFilter(Object chatComponent) {
	}

	public static void queuePendingChatInput(String value) {
		pendingChatInput = value;
	}

	/**
	 * Hands out the queued value once; later calls return null until something is queued again.
	 */
	public static String consumePendingChatInput() {
		String value = pendingChatInput;
		pendingChatInput = null;
		return value;
	}

	public static String formatCurrentCoordinates() {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1724 == null) {
			return "";
		}

		ChatUtilityConfig config = ChatUtilityConfigManager.get();
		if (config.coordinateDecimalEnabled) {
			// Locale.ROOT keeps a dot as the decimal separator, e.g. "12.50 64.00 -3.25", whatever
			// the system locale.
			return String.format(Locale.ROOT, "%.2f %.2f %.2f", client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321());
		}

		return String.format(Locale.ROOT, "%d %d %d", class_3532.method_15357(client.field_1724.method_23317()), class_3532.method_15357(client.field_1724.method_23318()), class_3532.method_15357(client.field_1724.method_23321()));
	}

	public static boolean isSenderWhitelisted(String sender) {
		if (sender == null || sender.isBlank()) {
			return false;
		}
		ChatUtilityConfig config = ChatUtilityConfigManager.get();
		// Only the sender is trimmed and lowercased, so " Abc " matches only a stored "abc"; list
		// entries are not normalized here.
		return config.whitelistPlayers != null && config.whitelistPlayers.contains(sender.trim().toLowerCase(Locale.ROOT));
	}
}
