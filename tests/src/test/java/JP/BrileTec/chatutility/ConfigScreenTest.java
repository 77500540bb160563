/*
 * Tests the mod's config screen. Each test starts its own game under Fabric in a fresh temporary
 * directory, adds a player, and works the screen with key, click and type commands. It checks the
 * widget lines listed by the screen command and the JSON the mod writes to
 * config/chatutility.json. Try-with-resources closes the game even when an assertion fails. The
 * apply test starts a second game on the same directory to check that saved values are read back
 * at start.
 */
package JP.BrileTec.chatutility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config screen in the stand-in game under Fabric, with the built universal jar. */
class ConfigScreenTest {
    /**
     * An instance field, so each test gets a new directory with no config file unless the test
     * writes one itself.
     */
    @TempDir
    Path gameDir;

    private GameProcess start() throws Exception {
        GameProcess game = new GameProcess("fabric", this.gameDir);
        game.run("player Steve 1 2 3");
        return game;
    }

    private String savedConfig() throws Exception {
        return Files.readString(this.gameDir.resolve("config/chatutility.json"));
    }

    /**
     * Word rows are the Buttons at x 258, and the label is the text inside the first pair of
     * quotes. For example, widget Button 258 64 ... "ruby" active gives ruby.
     */
    private static List<String> listedWords(GameProcess game) throws Exception {
        return game.run("screen").stream().filter(line -> line.startsWith("widget Button 258 ")).map(line -> line.split("\"")[1]).toList();
    }

    /**
     * Clicks the word input at 300, 56 and types the word, skipping the type command for an empty
     * word, then presses Add.
     */
    private static void addWord(GameProcess game, String word) throws Exception {
        game.run("click 300 56");
        if (!word.isEmpty()) {
            game.run("type " + word);
        }
        game.click("Add");
    }

    @Test
    void markerWordsAreAddedWithinTheRulesAndDeletedRowsMoveUp() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("key F8");
            game.click("Words");
            addWord(game, "Gold");
            addWord(game, "ruby");
            addWord(game, "iron");
            addWord(game, "  ");
            addWord(game, "gold");
            // "Gold" is stored in lower case, the blank entry is refused, and the second "gold" is
            // refused as a duplicate of it, which leaves three rows.
            assertEquals(List.of("gold", "ruby", "iron"), listedWords(game));
            assertTrue(game.run("screen").contains("widget EditBox 258 50 178 12 \"\" active"), "a rejected word is cleared too");
            // The click at 530, 70 deletes the gold row, and ruby and iron move up one row each.
            game.run("click 530 70");
            assertEquals(List.of("ruby", "iron"), listedWords(game));
            game.click("Apply");
            assertTrue(this.savedConfig().contains("\"customMarkerWords\": [\n    \"ruby\",\n    \"iron\"\n  ]"), this.savedConfig());
        }
    }

    @Test
    void aSixtyFifthWordIsRejected() throws Exception {
        Files.createDirectories(this.gameDir.resolve("config"));
        // Writes w0 through w63, so the list already holds 64 words and "extra" would be the 65th.
        String words = IntStream.range(0, 64).mapToObj(i -> "\"w" + i + "\"").collect(Collectors.joining(","));
        Files.writeString(this.gameDir.resolve("config/chatutility.json"), "{\"customMarkerWords\": [" + words + "]}");
        try (GameProcess game = this.start()) {
            game.run("key F8");
            game.click("Words");
            addWord(game, "extra");
            game.click("Apply");
            assertFalse(this.savedConfig().contains("extra"));
            assertTrue(this.savedConfig().contains("\"w63\""));
        }
    }

    @Test
    void applySavesTheSanitizedDraftAndResetRestoresTheDefaults() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("key F8");
            game.click("Timestamps: ON");
            game.click("Marker");
            game.click("Mention sound: ON");
            game.run("click 330 80");
            // End and then eight Backspaces empty the eight-digit colour field before the new
            // value is typed.
            game.run("key END");
            for (int i = 0; i < 8; i++) {
                game.run("key BACKSPACE");
            }
            game.run("type 00FF0000");
            game.click("Apply");
            String saved = this.savedConfig();
            assertTrue(saved.contains("\"timestampEnabled\": false"), saved);
            // The single Mention sound click turns off both the mention notification and the
            // own-name notification.
            assertTrue(saved.contains("\"mentionNotificationEnabled\": false") && saved.contains("\"ownNameNotificationEnabled\": false"), saved);
            // The typed 00FF0000 is saved as 0xFFFF0000, which is -65536 as a signed int, so the
            // alpha byte 00 becomes FF.
            assertTrue(saved.contains("\"ownNameMarkerColor\": -65536"), saved);

            game.click("Reset");
            assertTrue(game.run("screen").contains("widget Button 80 64 476 12 \"Mention sound: ON\" active"));
            // Reset changes only the draft. The file keeps the applied values, and Done leaves it
            // unchanged, so the next start still shows Timestamps OFF.
            assertEquals(saved, this.savedConfig(), "reset only changes the draft");
            game.click("Done");
        }
        try (GameProcess game = this.start()) {
            game.run("key F8");
            assertTrue(game.run("screen").contains("widget Button 80 50 476 12 \"Timestamps: OFF\" active"), "read at the next start");
        }
    }

    @Test
    void doneReturnsToTheParentScreen() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("key T");
            game.click("GUI");
            game.click("Done");
            // Done returns to the screen the config screen was opened from: the chat screen for
            // the GUI button, and the mod list for modconfig.
            assertTrue(game.run("screen").get(0).startsWith("screen ChatScreen"));
            game.run("key ESCAPE");
            game.run("modconfig");
            assertTrue(game.run("screen").get(0).startsWith("screen ChatUtilityConfigScreen"));
            game.click("Done");
            assertEquals("screen ModsScreen \"Mods\"", game.run("screen").get(0));
        }
    }

    @Test
    void theReboundKeyOpensTheScreenInsteadOfF8() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("key F8");
            // Pressing the F8 binding button and then G rebinds the key. After Done, F8 opens
            // nothing and G opens the config screen.
            game.click("F8");
            game.run("key G");
            assertTrue(game.run("screen").stream().anyMatch(line -> line.endsWith("\"G\" active")));
            game.click("Done");
            game.run("key F8");
            assertEquals(List.of("screen none"), game.run("screen"));
            game.run("key G");
            assertTrue(game.run("screen").get(0).startsWith("screen ChatUtilityConfigScreen"));
        }
    }
}
