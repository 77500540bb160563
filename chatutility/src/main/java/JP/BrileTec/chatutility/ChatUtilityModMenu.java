/*
 * Hands Mod Menu a factory that opens ChatUtilityConfigScreen as this mod's settings screen.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ChatUtilityModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call builds a new screen from the parent screen Mod Menu passes in.
        return ChatUtilityConfigScreen::new;
    }
}
