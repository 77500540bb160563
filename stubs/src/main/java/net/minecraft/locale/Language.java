// Stand-in for Minecraft's language: every assets/*/lang/en_us.json on the game's class path, plus the game's own
// keys that the chat uses.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Language {
    /**
     * Empty until load runs, so every key gives its fallback; Minecraft's starts with the English
     * table from its own jar.
     */
    private static Language instance = new Language(Map.of());
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return this.entries.getOrDefault(key, fallback);
    }

    /** Reads the lang files of every jar the loader holds; later jars win on a shared key. */
    public static void load(URLClassLoader loader) {
        Map<String, String> entries = new HashMap<>();
        entries.put("chat.type.text", "<%s> %s");
        entries.put("chat_screen.title", "Chat screen");
        for (URL url : loader.getURLs()) {
            try (JarFile jar = new JarFile(Path.of(url.toURI()).toFile())) {
                for (JarEntry entry : jar.stream().toList()) {
                    // Only en_us files are read, never the player's chosen language.
                    if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                        try (InputStreamReader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                            entries.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                        }
                    }
                }
            } catch (IOException | URISyntaxException exception) {
                throw new IllegalStateException("Unreadable game jar " + url, exception);
            }
        }
        instance = new Language(entries);
    }
}
