/*
 * Resolves the config and game directories by asking whichever mod loader is present, using
 * reflection so no loader API is needed at compile time. Each public method tries Fabric, then
 * Forge, then NeoForge, and falls back to a path built from the working directory. The private
 * helpers return null on any reflective or linkage failure, and that null is what moves the chain
 * on to the next loader.
 */
package JP.BrileTec.chatutility.platform;

import java.lang.reflect.Method;
import java.nio.file.Path;

public final class PlatformPaths {
    private PlatformPaths() {
    }

    public static Path configDir() {
        Path fabricPath = fabricPath("getConfigDir");
        if (fabricPath != null) {
            return fabricPath;
        }

        Path forgePath = forgePath("CONFIGDIR");
        if (forgePath != null) {
            return forgePath;
        }

        Path neoforgePath = neoforgePath("CONFIGDIR");
        if (neoforgePath != null) {
            return neoforgePath;
        }

        // Fallback: config sits under gameDir(), which may itself be the absolute, normalized
        // working directory. For example, "/home/x/." becomes "/home/x", giving "/home/x/config".
        return gameDir().resolve("config");
    }

    public static Path gameDir() {
        Path fabricPath = fabricPath("getGameDir");
        if (fabricPath != null) {
            return fabricPath;
        }

        Path forgePath = forgePath("GAMEDIR");
        if (forgePath != null) {
            return forgePath;
        }

        Path neoforgePath = neoforgePath("GAMEDIR");
        if (neoforgePath != null) {
            return neoforgePath;
        }

        return Path.of(".").toAbsolutePath().normalize();
    }

    private static Path fabricPath(String methodName) {
        try {
            Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object value = loaderClass.getMethod(methodName).invoke(loader);
            // A null or non-Path result also yields null, so the caller tries the next loader
            // instead of failing.
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // This is reached when the loader's classes or members are absent, for example when
            // Fabric is not installed.
            return null;
        }
    }

    private static Path forgePath(String fieldName) {
        try {
            Object enumValue = Class.forName("net.minecraftforge.fml.loading.FMLPaths")
                    .getField(fieldName)
                    .get(null);
            // The static field's value is looked up first, and its no-argument get() is then found
            // on that value's runtime class.
            Method getMethod = enumValue.getClass().getMethod("get");
            Object value = getMethod.invoke(enumValue);
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static Path neoforgePath(String fieldName) {
        try {
            Object enumValue = Class.forName("net.neoforged.fml.loading.FMLPaths")
                    .getField(fieldName)
                    .get(null);
            Method getMethod = enumValue.getClass().getMethod("get");
            Object value = getMethod.invoke(enumValue);
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }
}
