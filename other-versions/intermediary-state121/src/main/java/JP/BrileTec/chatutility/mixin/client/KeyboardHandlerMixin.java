/*
 * Opens the config screen through ChatUtilityClient.openConfig when the OPEN_GUI binding is
 * pressed, passing whatever screen field_1755 of class_310 holds, which may be null. Two hooks at
 * the end of method_1466 cover a signature taking class_11908 and one taking separate key,
 * scanCode, action and modifiers ints. Both use require = 0, so either alone is enough. Only
 * GLFW_PRESS counts; other action values are ignored.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.ChatUtilityClient;
import JP.BrileTec.chatutility.ChatUtilityKeyBindings;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class KeyboardHandlerMixin {
    @Inject(method = "method_1466(JILnet/minecraft/class_11908;)V", at = @At("TAIL"), require = 0, remap = false)
    private void chatutility$openConfigScreen(long windowPointer, int action, class_11908 event, CallbackInfo ci) {
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        // Here the binding is tested directly against the event with method_1417.
        if (!ChatUtilityKeyBindings.OPEN_GUI.method_1417(event)) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        ChatUtilityClient.openConfig(client.field_1755);
    }

    @Inject(method = "method_1466(JIIII)V", at = @At("TAIL"), require = 0, remap = false)
    private void chatutility$openConfigScreenLegacy(long windowPointer, int key, int scanCode, int action, int modifiers, CallbackInfo ci) {
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        // This signature supplies only raw codes, so the match goes through
        // chatutility$matchesOpenGuiLegacy.
        if (!chatutility$matchesOpenGuiLegacy(key, scanCode)) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        ChatUtilityClient.openConfig(client.field_1755);
    }

    /**
     * Looks up a public matches(int, int) on the binding's runtime class; any result other than
     * Boolean.TRUE is no match. ReflectiveOperationException covers a missing method and a failed
     * invoke, including exceptions thrown inside matches, since invoke wraps them. Other
     * exceptions are not caught.
     */
    @Unique
    private boolean chatutility$matchesOpenGuiLegacy(int key, int scanCode) {
        try {
            Method matches = ChatUtilityKeyBindings.OPEN_GUI.getClass().getMethod("matches", int.class, int.class);
            Object result = matches.invoke(ChatUtilityKeyBindings.OPEN_GUI, key, scanCode);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException ignored) {
            // fall back to the F8 key code
            return key == GLFW.GLFW_KEY_F8;
        }
    }
}
