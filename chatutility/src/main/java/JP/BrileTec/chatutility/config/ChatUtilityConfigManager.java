package JP.BrileTec.chatutility.config;

import JP.BrileTec.chatutility.platform.PlatformPaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Holds the current config and keeps it in chatutility.json under the loader's config folder.
 */
public final class ChatUtilityConfigManager {
    private static final String FILE_NAME = "chatutility.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static ChatUtilityConfig config = ChatUtilityConfig.defaults();

    private ChatUtilityConfigManager() {
    }

    /**
     * Reads and sanitizes the file. No file, or one that cannot be read or parsed, gives the
     * defaults; fields the file leaves out keep their defaults.
     */
    public static void load() {
        ChatUtilityConfig loaded = null;
        Path path = configFile();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                loaded = GSON.fromJson(reader, ChatUtilityConfig.class);
            } catch (IOException | JsonParseException ignored) {
                loaded = null;
            }
        }
        config = loaded == null ? ChatUtilityConfig.defaults() : loaded;
        config.sanitize();
    }

    public static ChatUtilityConfig get() {
        return config;
    }

    /**
     * Keeps a sanitized copy, so later edits to the argument never reach the current config, and
     * saves it.
     */
    public static void apply(ChatUtilityConfig next) {
        ChatUtilityConfig copy = next.copy();
        copy.sanitize();
        config = copy;
        save();
    }

    public static void save() {
        Path path = configFile();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(config));
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to save " + path, exception);
        }
    }

    private static Path configFile() {
        return PlatformPaths.configDir().resolve(FILE_NAME);
    }
}
