/*
 * Hooks the end of class_309's method_1466 so that a press of the OPEN_GUI binding calls
 * ChatUtilityClient.openConfig with the client's current field_1755. Releases and repeats are
 * ignored, and nothing runs when class_310.method_1551 returns null.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.ChatUtilityClient;
import JP.BrileTec.chatutility.ChatUtilityKeyBindings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class KeyboardHandlerMixin {

    /**
     * Runs after the normal key handling, and only for a press of the OPEN_GUI binding.
     */
    @Inject(method = "method_1466", at = @At("TAIL"))
    private void chatutility$openConfigScreen(long windowPointer, int action, class_11908 event, CallbackInfo ci) {
        // The action check comes first, so method_1417 is only asked about presses. A held key
        // that sends repeat actions triggers nothing more.
        if (action != GLFW.GLFW_PRESS || !ChatUtilityKeyBindings.OPEN_GUI.method_1417(event)) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        // The current field_1755 is passed on as is.
        ChatUtilityClient.openConfig(client.field_1755);
    }
}
