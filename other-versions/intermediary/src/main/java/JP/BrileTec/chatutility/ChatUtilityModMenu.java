/*
 * Mod Menu integration whose factory is the ChatUtilityConfigScreen constructor, so each request
 * builds a new screen with a fresh draft of the current config over the parent screen that Mod
 * Menu passes in.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ChatUtilityModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ChatUtilityConfigScreen::new;
    }
}
