/*
 * Fetches the client's chat component and GUI tick count by reflection, trying the gui object
 * first and then its public hud field. Reflection failures are swallowed, so callers get null or 0
 * instead of an exception.
 */
package JP.BrileTec.chatutility.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.ChatComponent;

public final class ChatGuiCompat {
	private ChatGuiCompat() {
	}

	public static ChatComponent getChat(Minecraft client) {
		if (client == null || client.gui == null) {
			return null;
		}

		Object chat = invokeNoArg(client.gui, "getChat");
		if (chat instanceof ChatComponent chatComponent) {
			return chatComponent;
		}

		// Fall back to a nested "hud" object when the gui does not expose the chat directly
		Object hud = publicField(client.gui, "hud");
		// invokeNoArg returns null when hud is null, so a missing field simply ends in null here.
		chat = invokeNoArg(hud, "getChat");
		return chat instanceof ChatComponent chatComponent ? chatComponent : null;
	}

	public static int guiTicks(Minecraft client) {
		if (client == null || client.gui == null) {
			return 0;
		}

		Object ticks = invokeNoArg(client.gui, "getGuiTicks");
		// Method.invoke boxes an int return value, so an int-returning getGuiTicks matches this
		// check.
		if (ticks instanceof Integer integer) {
			return integer;
		}

		Object hud = publicField(client.gui, "hud");
		ticks = invokeNoArg(hud, "getGuiTicks");
		return ticks instanceof Integer integer ? integer : 0;
	}

	private static Object invokeNoArg(Object target, String methodName) {
		if (target == null) {
			return null;
		}

		try {
			// getMethod sees only public methods, inherited ones included.
			Method method = target.getClass().getMethod(methodName);
			return method.invoke(target);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}

	private static Object publicField(Gui gui, String fieldName) {
		try {
			// getField finds only public fields; a missing one throws NoSuchFieldException, which
			// the catch below handles.
			Field field = gui.getClass().getField(fieldName);
			return field.get(gui);
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}
}
