/*
 * Builds the mod's single open-GUI key mapping, F8 by default, against whichever KeyMapping
 * constructor the running game provides, then registers it through the simple GUI registry. The
 * newer constructor takes a category object, which is found by class name and made through a
 * static factory or a constructor taking an Identifier. If any step of that fails, a legacy
 * constructor taking a category translation-key string is used instead. The mapping is built
 * during class initialization, so if both paths fail, the IllegalStateException surfaces as a
 * class initialization error.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class ChatUtilityKeyBindings {
    /**
     * Namespace and path are both the mod id, giving chatutility:chatutility.
     */
    private static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath(ChatUtility.MOD_ID, ChatUtility.MOD_ID);

    public static final KeyMapping OPEN_GUI = createKeyMapping(
        "key.chatutility.open_gui",
        GLFW.GLFW_KEY_F8,
        CATEGORY_ID
    );

    private ChatUtilityKeyBindings() {
    }

    /**
     * Calling this initializes the class, which builds OPEN_GUI; the registry then receives the
     * finished mapping.
     */
    public static void bootstrap() {
        SimpleGuiKeyBindingRegistry.registerAll(OPEN_GUI);
    }

    private static KeyMapping createKeyMapping(String translationKey, int keyCode, Identifier categoryId) {
        try {
            Class<?> categoryType = categoryType();
            Object category = category(categoryType, categoryId);
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(String.class, InputConstants.Type.class, int.class, categoryType);
            return constructor.newInstance(translationKey, InputConstants.Type.KEYSYM, keyCode, category);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return createLegacyKeyMapping(translationKey, keyCode, categoryId);
        }
    }

    private static KeyMapping createLegacyKeyMapping(String translationKey, int keyCode, Identifier categoryId) {
        try {
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(String.class, InputConstants.Type.class, int.class, String.class);
            return constructor.newInstance(translationKey, InputConstants.Type.KEYSYM, keyCode, legacyCategory(categoryId));
        } catch (ReflectiveOperationException reflectiveFailure) {
            throw new IllegalStateException("Unable to create key mapping for " + translationKey, reflectiveFailure);
        }
    }

    /**
     * Looks for a static declared method that takes an Identifier-compatible argument and returns
     * the category type. The first such method found is invoked. If that call throws, the search
     * stops and the public Identifier constructor is used. If no method matches, that constructor
     * is also used.
     */
    private static Object category(Class<?> categoryType, Identifier id) throws ReflectiveOperationException {
        synchronized (categoryType) {
            for (Method method : categoryType.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || !categoryType.isAssignableFrom(method.getReturnType()) || method.getParameterCount() != 1 || !method.getParameterTypes()[0].isAssignableFrom(Identifier.class)) {
                    continue;
                }

                method.setAccessible(true);
                try {
                    return method.invoke(null, id);
                } catch (ReflectiveOperationException ignored) {
                    break;
                }
            }

            Constructor<?> constructor = categoryType.getConstructor(Identifier.class);
            return constructor.newInstance(id);
        }
    }

    /**
     * Tries the named nested class first, then the alternative runtime class name; if both are
     * absent, the exception reaches createKeyMapping, which takes the legacy path.
     */
    private static Class<?> categoryType() throws ClassNotFoundException {
        try {
            return Class.forName("net.minecraft.client.KeyMapping$Category");
        } catch (ClassNotFoundException ignored) {
            return Class.forName("net.minecraft.class_304$class_11900");
        }
    }

    /**
     * Example: chatutility:chatutility becomes key.categories.chatutility.chatutility.
     */
    private static String legacyCategory(Identifier id) {
        return "key.categories." + id.toString().replace(':', '.');
    }
}
