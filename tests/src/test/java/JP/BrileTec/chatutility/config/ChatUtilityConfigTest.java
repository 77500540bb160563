/*
 * Checks config handling directly in the test JVM. Applying saves a sanitized copy to
 * config/chatutility.json under the temporary game directory, and loading reads it back or falls
 * back to defaults. sanitize() normalizes the notification flags, colours, marker words and
 * whitelist names. Before each test a fresh FabricLoaderImpl is built, so the config path lands in
 * that test's directory.
 */
package JP.BrileTec.chatutility.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatUtilityConfigTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void configDirUnderTemp() {
        // PlatformPaths asks the running loader for its config dir; the stand-in Fabric Loader answers with <gameDir>/config.
        new FabricLoaderImpl(this.gameDir, "1.21.10", List.of());
    }

    @Test
    void appliedConfigIsSavedSanitizedAndLoadedBack() {
        ChatUtilityConfig edited = ChatUtilityConfig.defaults();
        edited.timestampEnabled = false;
        edited.customMarkerWords = new ArrayList<>(List.of(" Creeper ", "creeper", "diamond"));
        edited.whitelistPlayers = new ArrayList<>(List.of("Steve"));
        ChatUtilityConfigManager.apply(edited);
        // This edit comes after apply, and the list loaded back lacks "later edit", so it never
        // reached the saved file.
        edited.customMarkerWords.add("later edit");

        ChatUtilityConfigManager.load();
        ChatUtilityConfig loaded = ChatUtilityConfigManager.get();
        assertTrue(Files.exists(this.gameDir.resolve("config/chatutility.json")));
        assertFalse(loaded.timestampEnabled);
        // " Creeper " and "creeper" collapse into one "creeper", and the single legacy word
        // mirrors the first list entry.
        assertEquals(List.of("creeper", "diamond"), loaded.customMarkerWords);
        assertEquals("creeper", loaded.customMarkerWord);
        assertEquals(List.of("steve"), loaded.whitelistPlayers);
    }

    @Test
    void missingOrUnreadableFileGivesDefaults() throws Exception {
        ChatUtilityConfigManager.load();
        assertTrue(ChatUtilityConfigManager.get().timestampEnabled);

        Files.createDirectories(this.gameDir.resolve("config"));
        // Truncated JSON gives defaults, so timestampEnabled is true again.
        Files.writeString(this.gameDir.resolve("config/chatutility.json"), "{ \"timestampEnabled\": false, ");
        ChatUtilityConfigManager.load();
        assertTrue(ChatUtilityConfigManager.get().timestampEnabled);

        Files.writeString(this.gameDir.resolve("config/chatutility.json"), "{ \"spamCompactionEnabled\": false }");
        ChatUtilityConfigManager.load();
        // A partial file sets only its own key; every other field keeps its default, such as
        // ownNameMarkerColor 0xFFFFD700.
        assertFalse(ChatUtilityConfigManager.get().spamCompactionEnabled);
        assertEquals(0xFFFFD700, ChatUtilityConfigManager.get().ownNameMarkerColor);
    }

    @Test
    void notificationFlagsAreTrueOnlyWhenBothWere() {
        ChatUtilityConfig config = ChatUtilityConfig.defaults();
        config.mentionNotificationEnabled = false;
        // Turning off mentions also turns off own-name notifications.
        config.sanitize();
        assertFalse(config.ownNameNotificationEnabled);
        assertFalse(config.mentionNotificationEnabled);
    }

    @Test
    void onlyAFullyTransparentColourIsMadeOpaque() {
        ChatUtilityConfig config = ChatUtilityConfig.defaults();
        config.ownNameMarkerColor = 0x00FF0000;
        config.customMarkerColor = 0x01FF0000;
        config.sanitize();
        // Alpha 0x00 becomes 0xFF, while a non-zero alpha such as 0x01 is kept.
        assertEquals(0xFFFF0000, config.ownNameMarkerColor);
        assertEquals(0x01FF0000, config.customMarkerColor);
    }

    @Test
    void markerWordsAreTrimmedLoweredCutDedupedAndCapped() {
        ChatUtilityConfig config = ChatUtilityConfig.defaults();
        config.customMarkerWords = new ArrayList<>(List.of("  Gold ", "", "GOLD", "x".repeat(70)));
        IntStream.range(0, 70).forEach(i -> config.customMarkerWords.add("w" + i));
        // "gold" stays trimmed and lowered, while "" and the duplicate "GOLD" are dropped and the
        // 70-character word is cut to 64. Of the 72 usable words, only 64 are kept, so w62 through
        // w69 fall off.
        config.sanitize();
        assertEquals("gold", config.customMarkerWords.get(0));
        assertEquals("x".repeat(64), config.customMarkerWords.get(1));
        assertEquals(64, config.customMarkerWords.size());
    }

    @Test
    void legacyWordIsKeptOnlyForAnEmptyList() {
        ChatUtilityConfig legacyOnly = ChatUtilityConfig.defaults();
        legacyOnly.customMarkerWord = " Emerald ";
        legacyOnly.customMarkerWords = null;
        // With no list, the trimmed and lowered legacy word becomes the whole list.
        legacyOnly.sanitize();
        assertEquals(List.of("emerald"), legacyOnly.customMarkerWords);

        ChatUtilityConfig both = ChatUtilityConfig.defaults();
        both.customMarkerWord = "emerald";
        both.customMarkerWords = new ArrayList<>(List.of("ruby"));
        // With a non-empty list, the legacy word is discarded and replaced by the list's first
        // entry.
        both.sanitize();
        assertEquals(List.of("ruby"), both.customMarkerWords);
        assertEquals("ruby", both.customMarkerWord);
    }

    @Test
    void whitelistKeepsValidLowercaseNamesOnce() {
        ChatUtilityConfig config = ChatUtilityConfig.defaults();
        config.whitelistPlayers = new ArrayList<>(List.of(" Alex ", "alex", "bad name", "seventeen_chars_x", "", "Notch_2"));
        config.whitelistPlayers.add(null);
        // " Alex " becomes "alex" and its duplicate is dropped, and "Notch_2" is lowered to
        // "notch_2". The name with a space, the 17-character name, the empty string and null are
        // all removed.
        config.sanitize();
        assertEquals(List.of("alex", "notch_2"), config.whitelistPlayers);
    }
}
