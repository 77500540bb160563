/*
 * Drives the game under the Fabric loader through its console and checks the chat mod from
 * outside: runtime selection, the F8 and GUI routes to the config screen, chat tabs, the
 * coordinate button, the right-click line menu, pings, folding, history length and marker colours.
 * Each test starts its own GameProcess in a fresh temporary game directory. It then types console
 * commands and reads back what "screen", "lines" and "clipboard" print, so the order of commands
 * is the order of user actions. Settings a test needs go into config/chatutility.json before the
 * game starts.
 */
package JP.BrileTec.chatutility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat features, in the stand-in game started under the stand-in Fabric Loader with the built universal jar. */
class FabricChatTest {
    /**
     * JUnit gives each test its own empty directory, so config files and extracted jars from one
     * test are not seen by another.
     */
    @TempDir
    Path gameDir;

    /**
     * The player name Steve drives the own-name ping and marker. The position 10.7, 64, -3.2 gives
     * the XYZ results: floored to "10 64 -4", since the floor of -3.2 is -4, or kept as "10.70
     * 64.00 -3.20".
     */
    private GameProcess start(String... extraArgs) throws Exception {
        GameProcess game = new GameProcess("fabric", this.gameDir, extraArgs);
        game.run("player Steve 10.7 64 -3.2");
        return game;
    }

    private static String shown(List<String> lines) {
        return String.join("\n", lines);
    }

    /**
     * Call this before start so the file exists when the game comes up. The directory is created
     * first because writeString does not create missing parent directories.
     */
    private void writeConfig(String json) throws Exception {
        Files.createDirectories(this.gameDir.resolve("config"));
        Files.writeString(this.gameDir.resolve("config/chatutility.json"), json);
    }

    @Test
    void startsTheRuntimeForTheRunningVersionAndRefusesOthers() throws Exception {
        try (GameProcess game = this.start()) {
            // Without a --version argument the game reports Minecraft 1.21.10, which maps to the
            // 1_21 runtime. The start output is shown if the check fails.
            assertTrue(game.startOutput.contains("[ChatUtility] Selected runtime 1_21 for Minecraft 1.21.10."), shown(game.startOutput));
            // The selected runtime jar is extracted under the game directory's .fabric folder.
            assertTrue(Files.isRegularFile(this.gameDir.resolve(".fabric/chatutility-universal/mc-1_21/chatutility-runtime.jar")));
        }
        // The constructor reads start output until "ready". An "error " line, or the game ending
        // first, becomes an AssertionError that carries the printed lines, so a refused version
        // surfaces here.
        AssertionError refused = assertThrows(AssertionError.class, () -> new GameProcess("fabric", this.gameDir, "--version", "1.20.4"));
        assertTrue(refused.getMessage().contains("IllegalStateException: chatutility supports Minecraft 1.21.x, 26.1.x, and 26.2.x, but found 1.20.4."), refused.getMessage());
    }

    @Test
    void f8OpensTheConfigScreenInGameAndOverTheChat() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("key F8");
            assertTrue(game.run("screen").get(0).startsWith("screen ChatUtilityConfigScreen \"ChatUtility Settings\""));
            game.run("key ESCAPE");
            assertEquals(List.of("screen none"), game.run("screen"));
            // T opens the chat and F8 opens the config over it; Escape then returns to the chat
            // rather than closing both.
            game.run("key T");
            game.run("key F8");
            game.run("key ESCAPE");
            assertTrue(game.run("screen").get(0).startsWith("screen ChatScreen"));
        }
    }

    @Test
    void tabsShowOnlyTheirKindOfLine() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("chat Alex hello there");
            game.run("system Server restarting soon");
            game.run("raw [Team] Bob: push mid");
            game.run("raw [from Carl] meet me");
            game.run("raw Usage: /tp <target>");
            game.run("key T");
            // Each pair is a tab label and the end of the single line that tab should keep.
            // Printed lines carry a y and a stamp before the text, hence the endsWith check.
            String[][] expected = {
                {"Team", "[Team] Bob: push mid"}, {"DM", "[from Carl] meet me"}, {"Server", "Server restarting soon"}, {"Cmd", "Usage: /tp <target>"}};
            for (String[] tab : expected) {
                game.click(tab[0]);
                List<String> lines = game.run("lines");
                assertEquals(1, lines.size(), tab[0] + ": " + lines);
                assertTrue(lines.get(0).endsWith(tab[1]), tab[0] + ": " + lines);
                // The tab just selected is drawn as an inactive button.
                assertTrue(game.run("screen").stream().anyMatch(line -> line.endsWith("\"" + tab[0] + "\" inactive")));
            }
            game.click("Player");
            String player = shown(game.run("lines"));
            // The Player tab keeps the player chat and drops the system line.
            assertTrue(player.contains("<Alex> hello there") && !player.contains("Server restarting"), player);
            game.click("All");
            // All shows every one of the five lines injected above.
            assertEquals(5, game.run("lines").size());
        }
    }

    @Test
    void xyzInsertsTheFlooredPositionAndGuiOpensTheConfigOverTheChat() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("key T");
            game.click("XYZ");
            // The edit box sits at x 4, y 348 and is 636 wide; its text is the floored position.
            assertTrue(game.run("screen").contains("widget EditBox 4 348 636 12 \"10 64 -4\" active"));
            game.click("GUI");
            assertTrue(game.run("screen").get(0).startsWith("screen ChatUtilityConfigScreen"));
            game.run("key ESCAPE");
            assertTrue(game.run("screen").get(0).startsWith("screen ChatScreen"));
        }
    }

    @Test
    void xyzKeepsTwoDecimalsWhenConfigured() throws Exception {
        this.writeConfig("{\"coordinateDecimalEnabled\": true}");
        try (GameProcess game = this.start()) {
            game.run("key T");
            game.click("XYZ");
            assertTrue(game.run("screen").contains("widget EditBox 4 348 636 12 \"10.70 64.00 -3.20\" active"));
        }
    }

    @Test
    void lineMenuCopiesPinsWhitelistsAndPrefillsADirectMessage() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("chat Alex hello there");
            game.run("system Server restarting soon");
            game.run("key T");
            // This y is measured in the All view. It is reused only while that view is shown,
            // which is why the test clicks All again before reusing it.
            int alex = game.lineY("<Alex> hello there");
            game.run("click 10 " + alex + " right");
            game.click("Copy");
            // Copy puts the [HH:MM] stamp directly before the line text.
            assertTrue(game.run("clipboard").get(0).matches("clipboard \\[\\d\\d:\\d\\d]<Alex> hello there"));

            game.run("click 10 " + alex + " right");
            game.click("Pin");
            // The first click picks the menu's Pin entry; the second hits the Pin tab, which then
            // lists just the pinned line.
            game.click("Pin");
            assertEquals(1, game.run("lines").size());
            game.run("click 10 " + game.lineY("<Alex>") + " right");
            // Unpinning from inside the Pin tab leaves it empty.
            game.click("Unpin");
            assertEquals(List.of(), game.run("lines"));

            game.click("All");
            game.run("click 10 " + alex + " right");
            game.click("Add to whitelist");
            // The whitelisted name is saved in lowercase.
            assertTrue(Files.readString(this.gameDir.resolve("config/chatutility.json")).contains("\"alex\""));
            game.click("Whitelists");
            // The Whitelists tab shows only Alex's line.
            assertEquals(1, game.run("lines").size());
            game.run("click 10 " + game.lineY("<Alex>") + " right");
            game.click("Remove from whitelist");
            assertEquals(List.of(), game.run("lines"));

            game.click("All");
            game.run("click 10 " + game.lineY("Server restarting") + " right");
            // The menu for a system line has no "DM " entry; Escape then closes just that menu.
            assertFalse(shown(game.run("screen")).contains("DM "), "a system line offers no DM");
            game.run("key ESCAPE");
            game.run("click 10 " + alex + " right");
            game.click("DM Alex");
            // DM fills the edit box with "/msg Alex ", ready for the message text.
            assertTrue(game.run("screen").contains("widget EditBox 4 348 636 12 \"/msg Alex \" active"));
        }
    }

    @Test
    void lineMenuClosesOnAClickOutsideAndEscapeClosesItBeforeTheChat() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("chat Alex hello there");
            game.run("key T");
            int alex = game.lineY("<Alex>");
            game.run("click 10 " + alex + " right");
            // A click well away from the menu closes it without leaving the chat.
            game.run("click 400 100");
            assertFalse(game.run("screen").stream().anyMatch(line -> line.endsWith(" Copy")));
            game.run("click 10 " + alex + " right");
            // Escape closes the open menu first and leaves the chat screen; a second Escape then
            // closes the chat.
            game.run("key ESCAPE");
            List<String> screen = game.run("screen");
            assertTrue(screen.get(0).startsWith("screen ChatScreen"));
            assertFalse(screen.stream().anyMatch(line -> line.endsWith(" Copy")));
            game.run("key ESCAPE");
            assertEquals(List.of("screen none"), game.run("screen"));
        }
    }

    @Test
    void theMenuActsOnTheLineUnderTheCursorWhileATabHidesOthers() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("chat Alex first");
            game.run("system between");
            game.run("chat Bob second");
            game.run("key T");
            // The Player tab hides "between", so shown positions differ from the full history. The
            // menu must act on the line drawn at the clicked y.
            game.click("Player");
            game.run("click 10 " + game.lineY("<Alex> first") + " right");
            game.click("Copy");
            assertTrue(game.run("clipboard").get(0).endsWith("<Alex> first"));
        }
    }

    @Test
    void incomingLinesAreStampedFoldedAndPingForNameAndWordsButNotOwnLines() throws Exception {
        // Adds "diamond" as a marker word.
        this.writeConfig("{\"customMarkerWords\": [\"diamond\"]}");
        try (GameProcess game = this.start()) {
            // A chat line naming the player plays the experience-orb pickup sound, which the
            // console prints.
            assertTrue(game.run("chat Alex where is Steve").stream().anyMatch(line -> line.startsWith("sound minecraft:entity.experience_orb.pickup")));
            // Marker words match regardless of case.
            assertTrue(game.run("chat Alex found DIAMOND").stream().anyMatch(line -> line.startsWith("sound ")));
            assertFalse(game.run("chat Alex nothing here").stream().anyMatch(line -> line.startsWith("sound ")));
            game.run("key T");
            game.run("type Steve found a diamond");
            // A line the player sends plays no sound, even though it contains both the name and
            // the marker word.
            assertFalse(game.run("key ENTER").stream().anyMatch(line -> line.startsWith("sound ")), "own lines never ping");
            game.run("system spam");
            game.run("system spam");
            game.run("system spam");
            List<String> lines = game.run("lines");
            // Three identical system lines fold into one line ending in [×3]. Each printed line is
            // y, stamp, then text.
            assertTrue(lines.get(lines.size() - 1).matches("\\d+ \\[\\d\\d:\\d\\d]spam \\[×3]"), shown(lines));
            // The player's own line stays separate, just before the folded one.
            assertTrue(lines.get(lines.size() - 2).matches("\\d+ \\[\\d\\d:\\d\\d]<Steve> Steve found a diamond"), shown(lines));
        }
    }

    @Test
    void aPinnedLineStaysPinnedWhenARepeatIsFoldedIntoIt() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("system spam");
            game.run("key T");
            game.run("click 10 " + game.lineY("spam") + " right");
            game.click("Pin");
            // The repeat arrives while the chat is open and folds into the pinned line. The next
            // click opens the Pin tab, which must still list that line, now marked [×2].
            game.run("system spam");
            game.click("Pin");
            List<String> lines = game.run("lines");
            assertEquals(1, lines.size());
            assertTrue(lines.get(0).endsWith("spam [×2]"), shown(lines));
        }
    }

    @Test
    void historyKeepsMoreThanAHundredLines() throws Exception {
        try (GameProcess game = this.start()) {
            game.run("system oldest line");
            // That makes 151 lines in all, with the system line first.
            for (int i = 0; i < 150; i++) {
                game.run("chat Alex line " + i);
            }
            game.run("key T");
            game.click("Server");
            // The Server tab still lists the oldest line, so it was not dropped after 150 newer
            // ones.
            assertTrue(game.run("lines").get(0).endsWith("oldest line"));
        }
    }

    @Test
    void ownNameAndMarkerWordsGetColouredBackgrounds() throws Exception {
        this.writeConfig("{\"customMarkerWords\": [\"gold\"]}");
        try (GameProcess game = this.start()) {
            // This line names Steve and contains gold, so both markers are drawn on one row.
            game.run("chat Alex Steve has gold");
            int y = game.lineY("Steve has gold");
            Path shot = this.gameDir.resolve("shot.png");
            game.run("screenshot " + shot);
            BufferedImage image = ImageIO.read(shot.toFile());
            // Reads every pixel across the 640-wide row at the line's middle y, masking off alpha
            // so colours compare as plain RGB.
            List<Integer> row = IntStream.range(0, 640).map(x -> image.getRGB(x, y) & 0xFFFFFF).boxed().toList();
            // The own name is backed in 0xFFD700 and the marker word in 0x55FF55.
            assertTrue(row.contains(0xFFD700), "own name marker");
            assertTrue(row.contains(0x55FF55), "marker word");
        }
    }
}
