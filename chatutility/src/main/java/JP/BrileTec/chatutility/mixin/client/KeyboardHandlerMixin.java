/*
 * Opens the chat utility config screen when the open-GUI binding is pressed, by hooking the end of
 * key handling. Two injections cover two method shapes: one receives a key event object and one
 * receives the raw key, scan code and modifiers. With require = 0, a target that does not exist is
 * skipped instead of failing. Both ignore any action other than a press, check the binding, and
 * then pass the current screen to openConfig.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.ChatUtilityClient;
import JP.BrileTec.chatutility.ChatUtilityKeyBindings;

import java.lang.reflect.Method;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {
	/**
	 * Runs after normal key handling, and only on the initial press, never on repeat or release.
	 */
	@Inject(method = {"method_1466(JILnet/minecraft/class_11908;)V", "keyPress(JILnet/minecraft/client/input/KeyEvent;)V"}, at = @At("TAIL"), require = 0, remap = false)
	private void chatutility$openConfigScreen(long windowPointer, int action, KeyEvent input, CallbackInfo ci) {
		if (action != GLFW.GLFW_PRESS) {
			return;
		}

		if (!ChatUtilityKeyBindings.OPEN_GUI.matches(input)) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		if (client == null) {
			return;
		}

		ChatUtilityClient.openConfig(client.screen);
	}

	@Inject(
		method = {
			"method_1466(JIIII)V",
			"keyPress(JIIII)V"
		},
		at = @At("TAIL"),
		require = 0,
		remap = false
	)
	private void chatutility$openConfigScreenLegacy(long windowPointer, int key, int scanCode, int action, int modifiers, CallbackInfo ci) {
		if (action != GLFW.GLFW_PRESS) {
			return;
		}

		if (!this.chatutility$matchesOpenGuiLegacy(key, scanCode)) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		if (client == null) {
			return;
		}

		ChatUtilityClient.openConfig(client.screen);
	}

	/**
	 * The binding is asked through reflection for a matches(int, int) method. If that lookup or
	 * call fails, it falls back to comparing the raw key against F8.
	 */
	@Unique
	private boolean chatutility$matchesOpenGuiLegacy(int key, int scanCode) {
		try {
			// getMethod finds only public methods, including inherited ones. If none takes (int,
			// int), NoSuchMethodException goes to the catch below.
			Method matches = ChatUtilityKeyBindings.OPEN_GUI.getClass().getMethod("matches", int.class, int.class);
			Object result = matches.invoke(ChatUtilityKeyBindings.OPEN_GUI, key, scanCode);
			// A null or non-Boolean result counts as no match instead of throwing.
			return Boolean.TRUE.equals(result);
		} catch (ReflectiveOperationException ignored) {
			// This fallback ignores the scan code, so only the key code decides.
			return key == GLFW.GLFW_KEY_F8;
		}
	}
}
