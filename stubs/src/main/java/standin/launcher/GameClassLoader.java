// Stand-in launcher: the class loader the game and its mods run in. Game, loader and mod classes are loaded
// here, child first, and pass through the Mixin transformer; the launcher, Mixin and its libraries come from
// the parent. The packages of the loaders not chosen are not visible at all.
package standin.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends URLClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "org.objectweb.asm.", "com.google.", "org.apache.logging.", "net.jodah.", "org.jetbrains.", "standin.launcher.");
    private static final Map<String, List<String>> HIDDEN = Map.of(
        "fabric", List.of("net.minecraftforge.", "net.neoforged."),
        "forge", List.of("net.fabricmc.", "com.terraformersmc.", "net.neoforged."),
        "neoforge", List.of("net.fabricmc.", "com.terraformersmc.", "net.minecraftforge."));

    static GameClassLoader instance;
    private final List<String> hidden;
    IMixinTransformer transformer;

    GameClassLoader(URL[] urls, String loaderKind) {
        super(urls, GameClassLoader.class.getClassLoader());
        this.hidden = HIDDEN.get(loaderKind);
        if (this.hidden == null) {
            throw new IllegalArgumentException("Unknown loader " + loaderKind + " (fabric, forge or neoforge)");
        }
    }

    public static GameClassLoader get() {
        return instance;
    }

    public void addToClassPath(Path path) {
        try {
            this.addURL(path.toUri().toURL());
        } catch (IOException exception) {
            throw new IllegalArgumentException(path.toString(), exception);
        }
    }

    /** The bytes of a class as the jars hold it, before any transformation, or null. */
    byte[] classBytes(String name) throws IOException {
        URL url = this.findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream input = url.openStream()) {
            return input.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : this.hidden) {
            if (name.startsWith(prefix)) {
                throw new ClassNotFoundException(name + " belongs to a loader that is not running");
            }
        }
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> loaded = this.findLoadedClass(name);
            if (loaded == null) {
                loaded = this.defineGameClass(name);
            }
            if (resolve) {
                this.resolveClass(loaded);
            }
            return loaded;
        }
    }

    private Class<?> defineGameClass(String name) throws ClassNotFoundException {
        try {
            URL url = this.findResource(name.replace('.', '/') + ".class");
            if (url == null) {
                // Classes that Mixin makes up itself, such as the inner classes of a mixin.
                byte[] generated = this.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (generated == null) {
                    return super.loadClass(name, false);
                }
                return this.defineClass(name, generated, 0, generated.length);
            }
            byte[] bytes;
            try (InputStream input = url.openStream()) {
                bytes = input.readAllBytes();
            }
            bytes = this.transformer.transformClassBytes(name, name, bytes);
            URL location = url.openConnection() instanceof JarURLConnection jar ? jar.getJarFileURL() : url;
            return this.defineClass(name, bytes, 0, bytes.length, new CodeSource(location, (Certificate[]) null));
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    static {
        ClassLoader.registerAsParallelCapable();
    }
}
