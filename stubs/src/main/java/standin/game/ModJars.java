// Stand-in launcher: what the Forge and NeoForge stand-ins do alike with mod jars: put the jars nested in them on
// the class path, register their mixin configs, and find and construct their classes marked with @Mod.
package standin.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixins;
import standin.launcher.GameClassLoader;

final class ModJars {
    private ModJars() {
    }

    /**
     * Extracts the jars listed in META-INF/jarjar/metadata.json (jars[].path) under gameDir/.jarjar/<mod jar>/ and
     * adds them to the class path; then registers the mod's mixin configs, whose files may be in those jars.
     */
    static void prepare(URL mod, Path gameDir, boolean manifestConfigs) throws IOException, URISyntaxException {
        Path file = Path.of(mod.toURI());
        try (JarFile jar = new JarFile(file.toFile())) {
            ZipEntry metadata = jar.getEntry("META-INF/jarjar/metadata.json");
            if (metadata != null) {
                InputStreamReader reader = new InputStreamReader(jar.getInputStream(metadata), StandardCharsets.UTF_8);
                // Every listed jar is extracted and put on the class path, and only the top-level
                // mod jars are scanned for @Mod later. NeoForge and Forge pick one version among
                // the nested jars of all mods and load nested mods as mods.
                for (JsonElement nested : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("jars")) {
                    String path = nested.getAsJsonObject().get("path").getAsString();
                    ZipEntry entry = jar.getEntry(path);
                    if (entry == null) {
                        throw new IOException(mod + " lists the nested jar " + path + ", which it does not hold");
                    }
                    Path target = gameDir.resolve(".jarjar").resolve(file.getFileName().toString()).resolve(path);
                    Files.createDirectories(target.getParent());
                    try (InputStream input = jar.getInputStream(entry)) {
                        Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                    GameClassLoader.get().addToClassPath(target);
                }
            }
            for (String config : mixinConfigs(jar, manifestConfigs)) {
                Mixins.addConfiguration(config);
            }
        }
    }

    /**
     * Forge takes the mixin configs from the manifest's MixinConfigs; NeoForge from the [[mixins]] entries of
     * META-INF/neoforge.mods.toml.
     */
    private static List<String> mixinConfigs(JarFile jar, boolean manifestConfigs) throws IOException {
        List<String> configs = new ArrayList<>();
        if (manifestConfigs) {
            Manifest manifest = jar.getManifest();
            String listed = manifest == null ? null : manifest.getMainAttributes().getValue("MixinConfigs");
            for (String config : listed == null ? new String[0] : listed.split(",")) {
                if (!config.isBlank()) {
                    configs.add(config.trim());
                }
            }
            return configs;
        }
        ZipEntry toml = jar.getEntry("META-INF/neoforge.mods.toml");
        if (toml != null) {
            String text = new String(jar.getInputStream(toml).readAllBytes(), StandardCharsets.UTF_8);
            // Only a config key written directly after its [[mixins]] header is found here.
            // NeoForge parses the TOML and takes the config key from anywhere in each [[mixins]]
            // table.
            Matcher matcher = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(text);
            while (matcher.find()) {
                configs.add(matcher.group(1));
            }
        }
        return configs;
    }

    /**
     * The classes of the mod jars annotated with the given @Mod descriptor, by mod id (the annotation's value). The
     * class files are only read with ASM, so no class is loaded.
     */
    static Map<String, List<String>> modClasses(List<URL> mods, String annotationDescriptor) throws IOException, URISyntaxException {
        Map<String, List<String>> classes = new LinkedHashMap<>();
        for (URL mod : mods) {
            try (JarFile jar = new JarFile(Path.of(mod.toURI()).toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class") || entry.getName().endsWith("module-info.class")) {
                        continue;
                    }
                    try (InputStream input = jar.getInputStream(entry)) {
                        new ClassReader(input).accept(new ClassVisitor(Opcodes.ASM9) {
                            private String className;

                            @Override
                            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                                this.className = name.replace('/', '.');
                            }

                            @Override
                            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                                if (!descriptor.equals(annotationDescriptor)) {
                                    return null;
                                }
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String name, Object value) {
                                        if (name.equals("value")) {
                                            classes.computeIfAbsent((String) value, id -> new ArrayList<>()).add(className);
                                        }
                                    }
                                };
                            }
                        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    }
                }
            }
        }
        return classes;
    }

    /** Creates each mod class through its no-arg constructor, in the order found. */
    static void construct(Map<String, List<String>> modClasses) {
        for (List<String> names : modClasses.values()) {
            for (String name : names) {
                try {
                    // Only the no-argument constructor is used. NeoForge also constructs mod
                    // classes whose constructors take the mod's event bus, ModContainer or Dist,
                    // and such classes fail here.
                    Class.forName(name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Mod class " + name + " cannot be constructed", exception);
                }
            }
        }
    }
}
