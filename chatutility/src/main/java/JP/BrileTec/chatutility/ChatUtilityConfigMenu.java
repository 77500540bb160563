/*
 * Registers the mod with Mod Menu on the client, whose factory builds a ChatUtilityConfigScreen
 * from the parent screen it is given.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ChatUtilityConfigMenu implements ModMenuApi {
  @Override
  public ConfigScreenFactory<?> getModConfigScreenFactory() {
    return ChatUtilityConfigScreen::new;
  }
}
