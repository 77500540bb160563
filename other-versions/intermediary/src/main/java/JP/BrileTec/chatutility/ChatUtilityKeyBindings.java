/*
 * Declares the mod's single key binding, OPEN_GUI, with F8 as its default key and a category built
 * from the identifier chatutility:chatutility, and hands it to SimpleGuiKeyBindingRegistry when
 * bootstrap runs.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ChatUtilityKeyBindings {
    private static final class_304.class_11900 CATEGORY =
        class_304.class_11900.method_74698(class_2960.method_60655("chatutility", "chatutility"));

    public static final class_304 OPEN_GUI = new class_304(
        "key.chatutility.open_gui",
        class_3675.class_307.field_1668,
        GLFW.GLFW_KEY_F8,
        CATEGORY
    );

    private ChatUtilityKeyBindings() {
    }

    /**
     * Called from ChatUtilityClient.onInitializeClient; the config screen's KeyBindSetting edits
     * this same OPEN_GUI instance.
     */
    public static void bootstrap() {
        SimpleGuiKeyBindingRegistry.registerAll(
            new class_304[] {OPEN_GUI}
        );
    }
}
