/*
 * Builds the mod's key binding on F8 under a category made from the identifier
 * chatutility:chatutility, and bootstrap hands it to SimpleGuiKeyBindingRegistry. Each game type
 * is reached by reflection with fallbacks. The identifier comes from three candidate classes,
 * known factory names, then any public static two-String factory. The binding first tries a
 * constructor taking a category object, and if that fails, one taking a category string made from
 * the identifier. Both static fields are built during class initialization, so a failure surfaces
 * as an initialization error.
 */
package JP.BrileTec.chatutility;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ChatUtilityKeyBindings {
    /**
     * Must stay above OPEN_GUI: static initializers run in source order and OPEN_GUI reads this
     * value.
     */
    private static final Object CATEGORY_ID = createIdentifier("chatutility", "chatutility");

    public static final class_304 OPEN_GUI = createKeyMapping(
            "key.chatutility.open_gui",
            GLFW.GLFW_KEY_F8,
            CATEGORY_ID
    );

    private ChatUtilityKeyBindings() {
    }

    public static void bootstrap() {
        SimpleGuiKeyBindingRegistry.registerAll(OPEN_GUI);
    }

    /**
     * Any reflective failure or LinkageError here, including a category type that cannot be found,
     * falls back to the string-category constructor.
     */
    private static class_304 createKeyMapping(String translationKey, int keyCode, Object categoryId) {
        try {
            Class<?> categoryType = categoryType();
            Object category = category(categoryType, categoryId);
            final Constructor<class_304> constructor = class_304.class.getConstructor(
                    String.class,
                    class_3675.class_307.class,
                    int.class,
                    categoryType
            );
            return constructor.newInstance(translationKey, class_3675.class_307.field_1668, keyCode, category);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return createLegacyKeyMapping(translationKey, keyCode, categoryId);
        }
    }

    /**
     * No further fallback exists, so a failure here becomes an IllegalStateException naming the
     * translation key.
     */
    private static class_304 createLegacyKeyMapping(String translationKey, int keyCode, Object categoryId) {
        try {
            final Constructor<class_304> constructor = class_304.class.getConstructor(
                    String.class,
                    class_3675.class_307.class,
                    int.class,
                    String.class
            );
            return constructor.newInstance(
                    translationKey,
                    class_3675.class_307.field_1668,
                    keyCode,
                    legacyCategory(categoryId)
            );
        } catch (ReflectiveOperationException reflectiveFailure) {
            throw new IllegalStateException("Unable to create key mapping for " + translationKey, reflectiveFailure);
        }
    }

    /**
     * Holds the category class's monitor while it tries each static one-argument factory returning
     * that type whose parameter accepts id. The first successful call wins; if a call throws, the
     * loop stops and the public constructor for id's runtime class is used instead.
     */
    private static Object category(Class<?> categoryType, Object id) throws ReflectiveOperationException {
        synchronized (categoryType) {
            for (Method method : categoryType.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers())
                        || !categoryType.isAssignableFrom(method.getReturnType())
                        || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(id)) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    return method.invoke(null, id);
                } catch (ReflectiveOperationException duplicate) {
                    break;
                }
            }

            final Constructor<?> constructor = categoryType.getConstructor(id.getClass());
            return constructor.newInstance(id);
        }
    }

    private static Object createIdentifier(String namespace, String path) {
        for (String className : new String[]{
                "net.minecraft.resources.Identifier",
                "net.minecraft.resources.ResourceLocation",
                "net.minecraft.class_2960"
        }) {
            try {
                Class<?> identifierType = Class.forName(className);
                for (String methodName : new String[]{"fromNamespaceAndPath", "method_60655"}) {
                    try {
                        final Method method = identifierType.getMethod(methodName, String.class, String.class);
                        return method.invoke(null, namespace, path);
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                }

                // When the named factories fail, any public static method taking two Strings and
                // returning the identifier type is tried, and a null result moves on to the next
                // candidate.
                for (Method method : identifierType.getDeclaredMethods()) {
                    final Class<?>[] parameterTypes = method.getParameterTypes();
                    if (!Modifier.isPublic(method.getModifiers())
                            || !Modifier.isStatic(method.getModifiers())
                            || !identifierType.isAssignableFrom(method.getReturnType())
                            || parameterTypes.length != 2
                            || parameterTypes[0] != String.class
                            || parameterTypes[1] != String.class) {
                        continue;
                    }

                    try {
                        final Object identifier = method.invoke(null, namespace, path);
                        if (identifier != null) {
                            return identifier;
                        }
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }

        throw new IllegalStateException("Unable to create the ChatUtility key mapping category identifier.");
    }

    /**
     * Tries the readable nested class name, then the alternative; if neither exists, the
     * ClassNotFoundException reaches createKeyMapping's fallback.
     */
    private static Class<?> categoryType() throws ClassNotFoundException {
        try {
            return Class.forName("net.minecraft.client.KeyMapping$Category");
        } catch (ClassNotFoundException ignored) {
            return Class.forName("net.minecraft.class_304$class_11900");
        }
    }

    /**
     * An id whose toString is "chatutility:chatutility" becomes
     * "key.categories.chatutility.chatutility".
     */
    private static String legacyCategory(Object id) {
        return "key.categories." + id.toString().replace(':', '.');
    }
}
