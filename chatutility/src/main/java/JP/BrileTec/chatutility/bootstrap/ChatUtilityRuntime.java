/*
 * Prepares a runtime jar, bundled inside this mod, that matches the running Minecraft version, and
 * hands control to it. The pre-launch hook calls ensureConfigured, which picks a RuntimeVariant
 * from the Minecraft version and copies that variant's jar out of the mod's resources into a cache
 * folder under the game directory. It then adds the jar to the launcher class path and registers
 * the mixin configs. The main and client entrypoints then call invokeNoArg, which repeats the
 * guarded setup if it is needed and calls a no-argument method by name on a newly constructed
 * instance. The configured flag and selectedVariant are static state shared with the extraction
 * helpers.
 */
package JP.BrileTec.chatutility.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;

import org.spongepowered.asm.mixin.Mixins;

final class ChatUtilityRuntime {
    private static final String MOD_ID = "chatutility";
    private static final String DISPLAY_NAME = "ChatUtility";
    /**
     * Resource folder that holds one subfolder per variant directory, such as 1_21.
     */
    private static final String RUNTIME_ROOT = "META-INF/chatutility/runtime";
    /**
     * Preferred jar name inside a variant folder, and also the file name the jar is copied to in
     * the cache.
     */
    private static final String RUNTIME_JAR_NAME = "chatutility-runtime.jar";
    private static final String[] MIXIN_CONFIGS = {
        "chatutility.client.mixins.json"
    };

    /**
     * Set only after every setup step succeeds, so a failed attempt leaves it false and the next
     * call retries.
     */
    private static boolean configured;
    /**
     * Assigned before extraction starts, because addBundledJar reads it.
     */
    private static RuntimeVariant selectedVariant;

    private ChatUtilityRuntime() {
    }

    static synchronized void ensureConfigured() {
        if (configured) {
            return;
        }

        // Falls back to an empty string when no minecraft mod container is present, which
        // RuntimeVariant.select then rejects with an IllegalStateException.
        String minecraftVersion = FabricLoader.getInstance()
            .getModContainer("minecraft")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("");
        selectedVariant = RuntimeVariant.select(minecraftVersion);
        try {
            // Each variant gets its own folder; for example, Minecraft 1.21.4 gives <game
            // dir>/.fabric/chatutility-universal/mc-1_21.
            Path cacheDir = FabricLoader.getInstance()
                .getGameDir()
                .resolve(".fabric")
                .resolve("chatutility-universal")
                .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDir);
            addBundledJar(cacheDir);
            for (String mixinConfig : MIXIN_CONFIGS) {
                Mixins.addConfiguration(mixinConfig);
            }
            configured = true;
            System.out.println("[" + DISPLAY_NAME + "] Selected runtime " + selectedVariant.directory() + " for Minecraft " + minecraftVersion + ".");
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to prepare " + DISPLAY_NAME + " runtime for " + minecraftVersion + ".", exception);
        }
    }

    /**
     * Callers normally arrive after pre-launch, so ensureConfigured returns at once; calling it
     * here still puts the runtime jar on the class path before Class.forName resolves className.
     * The class needs an accessible no-argument constructor and a public no-argument method.
     */
    static void invokeNoArg(String className, String methodName) {
        ensureConfigured();
        try {
            Class<?> type = Class.forName(className);
            Object instance = type.getDeclaredConstructor().newInstance();
            Method method = type.getMethod(methodName);
            method.invoke(instance);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(DISPLAY_NAME + " runtime entrypoint failed: " + className + "#" + methodName, cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(DISPLAY_NAME + " runtime entrypoint not found: " + className + "#" + methodName, exception);
        }
    }

    private static void addBundledJar(Path cacheDir) throws IOException {
        Path jarPath = extractRuntimeJar(selectedVariant.directory(), cacheDir);
        // The extracted file goes on the launcher class path, not the resource inside the mod jar.
        FabricLauncherBase.getLauncher().addToClassPath(jarPath);
    }

    private static Path extractRuntimeJar(String directory, Path cacheDir) throws IOException {
        String resourceName = resolveRuntimeResource(directory);
        Path output = cacheDir.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = ChatUtilityRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourceName);
            }
            // The cached copy is overwritten on every setup, so the cache always holds the jar
            // from the currently bundled resources.
            Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
        }
        return output;
    }

    /**
     * Prefers the fixed name; for directory 1_21 it first tries
     * META-INF/chatutility/runtime/1_21/chatutility-runtime.jar, and otherwise takes the first jar
     * found by scanning.
     */
    private static String resolveRuntimeResource(String directory) throws IOException {
        String runtimeDirectory = RUNTIME_ROOT + "/" + directory;
        String stableResource = runtimeDirectory + "/" + RUNTIME_JAR_NAME;
        if (resourceExists(stableResource)) {
            return stableResource;
        }

        List<String> candidates = listRuntimeJarResources(runtimeDirectory);
        if (!candidates.isEmpty()) {
            return candidates.get(0);
        }

        throw new IOException("Missing bundled runtime jar under " + runtimeDirectory + " (expected " + stableResource + " or any *.jar).");
    }

    private static boolean resourceExists(String resourceName) throws IOException {
        // Opens and closes the stream only to test whether the class loader can find the resource.
        try (InputStream input = ChatUtilityRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            return input != null;
        }
    }

    private static List<String> listRuntimeJarResources(String runtimeDirectory) throws IOException {
        List<String> candidates = new ArrayList<>();

        // Scans this class's own code source first (the mod jar or a classes folder), then each
        // location the class loader reports for the directory; the same jar can be seen twice, and
        // distinct removes the repeats.
        scanRuntimeLocation(ChatUtilityRuntime.class.getProtectionDomain().getCodeSource().getLocation(), runtimeDirectory, candidates);

        Enumeration<URL> resources = ChatUtilityRuntime.class.getClassLoader().getResources(runtimeDirectory);
        while (resources.hasMoreElements()) {
            scanRuntimeLocation(resources.nextElement(), runtimeDirectory, candidates);
        }

        return candidates.stream()
            .distinct()
            .sorted(Comparator
                .<String, Boolean>comparing(name -> !name.endsWith("/" + RUNTIME_JAR_NAME))
                .thenComparing(Comparator.naturalOrder()))
            .toList();
    }

    private static void scanRuntimeLocation(URL location, String runtimeDirectory, List<String> candidates) throws IOException {
        if (location == null) {
            return;
        }

        try {
            // File URLs may point at a jar or at a folder, and jar URLs are reduced to the path of
            // the outer jar; other protocols are skipped and add nothing.
            if ("file".equals(location.getProtocol())) {
                Path path = Path.of(location.toURI());
                if (Files.isRegularFile(path)) {
                    scanRuntimeJarFile(path, runtimeDirectory, candidates);
                } else {
                    scanRuntimeDirectory(resolveRuntimeDirectory(path, runtimeDirectory), runtimeDirectory, candidates);
                }
            } else if ("jar".equals(location.getProtocol())) {
                // For jar:file:/mods/x.jar!/META-INF/..., getFile returns
                // file:/mods/x.jar!/META-INF/..., and the part before !/ is the outer jar's own
                // file URL.
                String spec = location.getFile();
                int separator = spec.indexOf("!/");
                if (separator >= 0) {
                    URL jarUrl = new URL(spec.substring(0, separator));
                    scanRuntimeJarFile(Path.of(jarUrl.toURI()), runtimeDirectory, candidates);
                }
            }
        } catch (URISyntaxException | IllegalArgumentException exception) {
            throw new IOException("Failed to inspect bundled runtime resources at " + location + ".", exception);
        }
    }

    /**
     * A folder returned by getResources already ends with the runtime directory and is used as it
     * is, while a code-source root such as a classes folder gets the runtime directory appended.
     */
    private static Path resolveRuntimeDirectory(Path path, String runtimeDirectory) {
        String normalizedPath = path.toAbsolutePath().normalize().toString().replace('\\', '/');
        if (normalizedPath.endsWith(runtimeDirectory)) {
            return path;
        }
        return path.resolve(runtimeDirectory);
    }

    /**
     * Lists only direct children and turns each one back into a resource name under
     * runtimeDirectory; a missing folder adds nothing.
     */
    private static void scanRuntimeDirectory(Path directory, String runtimeDirectory, List<String> candidates) throws IOException {
        if (!Files.isDirectory(directory)) {
            return;
        }

        try (Stream<Path> stream = Files.list(directory)) {
            stream.filter(Files::isRegularFile)
                .map(file -> file.getFileName().toString())
                .filter(name -> name.endsWith(".jar"))
                .map(name -> runtimeDirectory + "/" + name)
                .forEach(candidates::add);
        }
    }

    private static void scanRuntimeJarFile(Path jarPath, String runtimeDirectory, List<String> candidates) throws IOException {
        if (!Files.isRegularFile(jarPath)) {
            return;
        }

        String prefix = runtimeDirectory + "/";
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Unlike the folder scan, this matches jars at any depth below the prefix, and
                // entry names are already resource names.
                if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".jar")) {
                    candidates.add(name);
                }
            }
        }
    }

    private record RuntimeVariant(String directory, String cacheKey) {
        /**
         * Matching ignores case; 1.21 itself and any 1.21.x map to 1_21, while 26.2 and 26.1 are
         * matched by prefix, so 26.1.3 maps to 26_1.
         */
        private static RuntimeVariant select(String minecraftVersion) {
            // A null version is treated as empty and, like any version that matches nothing, ends
            // in an IllegalStateException.
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);

            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            if (normalized.startsWith("26.2")) {
                return new RuntimeVariant("26_2", "mc-26_2");
            }
            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }

            throw new IllegalStateException(MOD_ID + " supports Minecraft 1.21.x, 26.1.x, and 26.2.x, but found " + minecraftVersion + ".");
        }
    }
}
