/*
 * Starts the same universal jar under Forge and under NeoForge and runs one shared check on each.
 * The check covers the config read from the loader's config directory, a ping and a stamped line,
 * two-decimal XYZ, the DM prefill from the line menu, and the modconfig route to the config
 * screen. Each test writes the decimal config before starting, then checks what F8 does under that
 * loader.
 */
package JP.BrileTec.chatutility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The universal jar started under the stand-in Forge and NeoForge. */
class ForgeAndNeoForgeStartTest {
    @TempDir
    Path gameDir;

    private static String screenLine(GameProcess game) throws Exception {
        return game.run("screen").get(0);
    }

    /** What both loaders must do: the config from their config dir, decorated lines, the line menu, modconfig. */
    private void checkStart(GameProcess game) throws Exception {
        // The position 1.5, 2, 3 shows as "1.50 2.00 3.00" only because the config written to
        // <gameDir>/config enabled decimals before start.
        game.run("player Steve 1.5 2 3");
        assertTrue(game.run("chat Alex hi Steve").stream().anyMatch(line -> line.startsWith("sound ")));
        game.run("key T");
        assertTrue(game.run("lines").get(0).matches("\\d+ \\[\\d\\d:\\d\\d]<Alex> hi Steve"));
        game.click("XYZ");
        assertTrue(game.run("screen").contains("widget EditBox 4 348 636 12 \"1.50 2.00 3.00\" active"));
        game.run("click 10 " + game.lineY("<Alex>") + " right");
        game.click("DM Alex");
        assertTrue(game.run("screen").contains("widget EditBox 4 348 636 12 \"/msg Alex \" active"));
        // modconfig opens the config screen over the chat, and Escape returns to the chat.
        game.run("modconfig");
        assertTrue(screenLine(game).startsWith("screen ChatUtilityConfigScreen"));
        game.run("key ESCAPE");
        assertTrue(screenLine(game).startsWith("screen ChatScreen"));
    }

    private void writeDecimalConfig() throws Exception {
        Files.createDirectories(this.gameDir.resolve("config"));
        Files.writeString(this.gameDir.resolve("config/chatutility.json"), "{\"coordinateDecimalEnabled\": true}");
    }

    @Test
    void startsOnForgeWhereF8OpensTheConfig() throws Exception {
        this.writeDecimalConfig();
        try (GameProcess game = new GameProcess("forge", this.gameDir)) {
            this.checkStart(game);
            game.run("key F8");
            assertTrue(screenLine(game).startsWith("screen ChatUtilityConfigScreen"));
        }
    }

    @Test
    void startsOnNeoForgeWhereTheTickOpensTheConfigOnceForEachF8() throws Exception {
        this.writeDecimalConfig();
        try (GameProcess game = new GameProcess("neoforge", this.gameDir)) {
            this.checkStart(game);
            // Closes the chat left open by checkStart, so F8 starts from no screen.
            game.run("key ESCAPE");
            game.run("key F8");
            // Each F8 opens its own config screen, so after two presses the first Escape shows a
            // config screen again and only the second clears the screen.
            game.run("key F8");
            assertTrue(screenLine(game).startsWith("screen ChatUtilityConfigScreen"));
            game.run("key ESCAPE");
            assertTrue(screenLine(game).startsWith("screen ChatUtilityConfigScreen"));
            game.run("key ESCAPE");
            assertEquals(List.of("screen none"), game.run("screen"));
        }
    }
}
