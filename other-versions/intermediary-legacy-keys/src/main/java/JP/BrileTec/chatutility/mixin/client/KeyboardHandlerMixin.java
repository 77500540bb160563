/*
 * Runs after a key-event method and opens the config screen when the open-GUI binding is pressed.
 * The handler keeps only press actions and asks a reflective matcher whether the key and scan code
 * fit the binding. On a match it fetches the client instance and passes its field_1755 to
 * ChatUtilityClient.openConfig. The matcher tries two named methods, then any public boolean
 * method taking two ints, and finally compares the key with F8.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.ChatUtilityClient;
import JP.BrileTec.chatutility.ChatUtilityKeyBindings;

import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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
    @Inject(method = "method_1466", at = @At("TAIL"))
    private void chatutility$openConfigScreenLegacy(long windowPointer, int key, int scanCode, int action, int modifiers, CallbackInfo ci) {
        // Release and repeat actions are dropped, so holding the key opens the screen once per
        // press.
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        if (!chatutility$matchesOpenGuiLegacy(key, scanCode)) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        ChatUtilityClient.openConfig(client.field_1755);
    }

    @Unique
    private boolean chatutility$matchesOpenGuiLegacy(int key, int scanCode) {
        // The first name that resolves and invokes without error decides the result, even when it
        // returns false, so the later scan is skipped.
        for (String methodName : List.of("matches", "method_1417")) {
            try {
                Method matches = ChatUtilityKeyBindings.OPEN_GUI.getClass().getMethod(methodName, int.class, int.class);
                Object result = matches.invoke(ChatUtilityKeyBindings.OPEN_GUI, key, scanCode);
                // A null or non-Boolean result counts as no match.
                return Boolean.TRUE.equals(result);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Fallback through another method candidate or deterministic key fallback below.
            }
        }

        for (Method method : ChatUtilityKeyBindings.OPEN_GUI.getClass().getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            // Only the first candidate that invokes without error decides, and the order of
            // getMethods is unspecified.
            if (method.getReturnType() != boolean.class || parameterTypes.length != 2 || parameterTypes[0] != int.class || parameterTypes[1] != int.class) {
                continue;
            }

            try {
                return Boolean.TRUE.equals(method.invoke(ChatUtilityKeyBindings.OPEN_GUI, key, scanCode));
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try next candidate and then fallback.
            }
        }

        // Deterministic fallback for GLFW F8.
        return key == GLFW.GLFW_KEY_F8;
    }
}
