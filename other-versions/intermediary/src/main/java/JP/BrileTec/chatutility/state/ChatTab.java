/*
 * Client-only fixed set of chat tabs, each paired with a translation key string that
 * translationKey() returns unchanged.
 */
package JP.BrileTec.chatutility.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum ChatTab {
	ALL("tab.chatutility.all"),
	PLAYER("tab.chatutility.player"),
	TEAM("tab.chatutility.team"),
	DM("tab.chatutility.dm"),
	SERVER("tab.chatutility.server"),
	CMD("tab.chatutility.cmd"),
	WHITELISTS("tab.chatutility.whitelists"),
	PIN("tab.chatutility.pin");

	private final String translationKey;

	/**
	 * Each constant supplies its own key here, so keys never change after class load.
	 */
	ChatTab(String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return translationKey;
	}
}
