package JP.BrileTec.chatutility;

import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.gui.ChatUtilityConfigScreen;
import JP.BrileTec.chatutility.state.ChatUtilityState;
import JP.BrileTec.simpleguiapi.client.SimpleGuiMinecraftCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

// クライアント初期化エントリ。
// キー登録/設定ロード/ランタイム状態リセットをまとめて行う。
public final class ChatUtilityClient {
    // クライアント初期化の入口メソッド。
    // キーバインド生成 → 設定ロード → ランタイム状態リセットの順で実行する。
    public void onInitializeClient() { ChatUtilityKeyBindings.bootstrap(); ChatUtilityConfigManager.load(); ChatUtilityState.resetRuntimeState(); }

    // 設定画面を開くための公開API。
    public static void openConfig(Screen parent) { Minecraft client = Minecraft.getInstance(); if (client == null) return; SimpleGuiMinecraftCompat.setScreen(client, new ChatUtilityConfigScreen(parent)); }
}
