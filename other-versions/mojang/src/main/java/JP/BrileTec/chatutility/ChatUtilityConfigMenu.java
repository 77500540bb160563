package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

// Mod Menu連携の設定画面ファクトリ。
// Mod Menu経由で開く場合も設定画面コンストラクタを実行するだけのシンプル構成。
public final class ChatUtilityConfigMenu implements ModMenuApi { @Override public ConfigScreenFactory<?> getModConfigScreenFactory() { return ChatUtilityConfigScreen::new; } }
