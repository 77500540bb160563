package JP.BrileTec.chatutility;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

// ChatUtility用のキーバインド登録クラス。
// GUI起動キー（既定: F8）を生成してSimpleGuiApi経由で登録する。
public final class ChatUtilityKeyBindings {
    // キーバインド専用カテゴリ。Options UIで一覧化されるカテゴリ名を固定化する。
    private static final KeyMapping.Category CATEGORY = category(Identifier.fromNamespaceAndPath("chatutility", "chatutility"));

    // GUIを開くキーバインド。
    // InputConstants.Type.KEYSYM + keycode(F8=297相当)で生成する。
    public static final KeyMapping OPEN_GUI = new KeyMapping("key.chatutility.open_gui", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F8, CATEGORY);

    // インスタンス生成を防ぐユーティリティクラス仕様。
    private ChatUtilityKeyBindings() {}

    // クライアント初期化時に呼ばれる登録入口。
    public static void bootstrap() { SimpleGuiKeyBindingRegistry.registerAll(OPEN_GUI); }

    // 同じカテゴリを複数回生成して例外になるのを避けるため、既存カテゴリを再利用する。
    // IllegalArgumentExceptionは`register`で同一IDが既にある場合に出る。
    private static KeyMapping.Category category(Identifier id) { synchronized (KeyMapping.Category.class) { try { return KeyMapping.Category.register(id);} catch (IllegalArgumentException duplicate) { return new KeyMapping.Category(id);} } }
}
