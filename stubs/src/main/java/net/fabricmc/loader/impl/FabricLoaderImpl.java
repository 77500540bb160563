// Stand-in for Fabric Loader itself: reads each mod jar's fabric.mod.json and runs its entrypoints by name.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static FabricLoaderImpl INSTANCE;
    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, JsonObject> descriptors = new LinkedHashMap<>();

    public FabricLoaderImpl(Path gameDir, String minecraftVersion, List<URL> modJars) {
        this.gameDir = gameDir;
        // Besides the jars, only this entry is added, so getModContainer gives empty for ids such
        // as fabricloader and java, which Fabric Loader itself always lists.
        this.mods.put("minecraft", container("minecraft", minecraftVersion));
        for (URL jarUrl : modJars) {
            try (JarFile jar = new JarFile(Path.of(jarUrl.toURI()).toFile())) {
                ZipEntry entry = jar.getEntry("fabric.mod.json");
                if (entry == null) {
                    continue;
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)).getAsJsonObject();
                String id = json.get("id").getAsString();
                this.descriptors.put(id, json);
                this.mods.put(id, container(id, json.get("version").getAsString()));
            } catch (IOException | URISyntaxException exception) {
                throw new IllegalStateException("Unreadable mod jar " + jarUrl, exception);
            }
        }
        INSTANCE = this;
    }

    private static ModContainer container(String id, String version) {
        Version friendly = () -> version;
        ModMetadata metadata = new ModMetadata() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Version getVersion() {
                return friendly;
            }
        };
        return () -> metadata;
    }

    /** Creates every mod's entrypoint objects of one kind, in mod order, through their no-arg constructors. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject descriptor : this.descriptors.values()) {
            JsonObject all = descriptor.getAsJsonObject("entrypoints");
            JsonArray names = all == null ? null : all.getAsJsonArray(key);
            if (names == null) {
                continue;
            }
            // Each entry is read as a bare class name built through its no-arg constructor; Fabric
            // Loader also takes objects with an adapter and Class::member references, which fail
            // here in getAsString or Class.forName.
            for (var name : names) {
                try {
                    Class<?> entrypoint = Class.forName(name.getAsString(), true, Thread.currentThread().getContextClassLoader());
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Entrypoint " + key + " " + name + " cannot be created", exception);
                }
            }
        }
        return entrypoints;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    @Override
    public Path getGameDir() {
        return this.gameDir;
    }

    @Override
    public Path getConfigDir() {
        try {
            return Files.createDirectories(this.gameDir.resolve("config"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
