/*
 * Tests the mod's chat state in one game shared by every test of the class: @BeforeAll starts it
 * in a temporary directory and adds a player, @BeforeEach presses Escape twice, and @AfterAll
 * closes it. Tests drive the game with console commands through game.run and read the lines it
 * returns. They reach the mod's and the game's classes only by name and reflection, since those
 * classes are defined by the game's class loader.
 */
package JP.BrileTec.chatutility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.GameClassLoader;

/** What other code calls on the mod's chat state, in the game started in this JVM with the built universal jar. */
class ChatStateInGameTest {
    private static final String STATE = "JP.BrileTec.chatutility.state.ChatUtilityState121";
    @TempDir
    static Path gameDir;
    /**
     * Shared by all tests, so a test that changes the mod's config or state must undo it, as the
     * timestamp test does in its finally block.
     */
    private static GameProcess game;

    @BeforeAll
    static void startGame() throws Exception {
        game = new GameProcess(gameDir);
        game.run("player Steve 1 2 3");
    }

    @AfterAll
    static void stopGame() throws Exception {
        game.close();
    }

    @BeforeEach
    void noScreen() throws Exception {
        // Two presses are needed so that a screen opened over another one is closed as well, and
        // each test then starts with no screen.
        game.run("key ESCAPE");
        game.run("key ESCAPE");
    }

    /**
     * Picks the line of the EditBox at x 4, y 348 out of the screen listing and returns the text
     * between its first and last quotation marks; for example ...348 ... "abc" active gives abc.
     */
    private static String chatInput() throws Exception {
        for (String line : game.run("screen")) {
            if (line.startsWith("widget EditBox 4 348 ")) {
                return line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
            }
        }
        throw new AssertionError("no chat screen is open");
    }

    @Test
    void queuedInputFillsOnlyTheNextChatScreen() throws Exception {
        // The queued text must fill only the first chat screen opened after the call, so the
        // second T press opens an empty input.
        GameProcess.callStatic(STATE, "queuePendingChatInput", "/party invite ");
        game.run("key T");
        assertEquals("/party invite ", chatInput());
        game.run("key ESCAPE");
        game.run("key T");
        assertEquals("", chatInput());
    }

    @Test
    void theBridgeReplacesTheOpenChatScreensInput() throws Exception {
        game.run("key T");
        game.run("type draft");
        Object minecraft = GameProcess.callStatic("net.minecraft.client.Minecraft", "getInstance");
        Object screen = minecraft.getClass().getField("screen").get(minecraft);
        // The bridge interface is loaded through the screen's own class loader, so the Method
        // comes from the same Class the screen implements and invoke accepts the screen.
        Class<?> bridge = screen.getClass().getClassLoader().loadClass("JP.BrileTec.chatutility.state.ChatScreenBridge");
        bridge.getMethod("chatutility$replaceInput", String.class).invoke(screen, "replaced");
        assertEquals("replaced", chatInput());
    }

    @Test
    void clearingTheChatDropsItsLinesAndPins() throws Exception {
        game.run("system keep me");
        game.run("key T");
        int y = game.lineY("keep me");
        game.run("click 10 " + y + " right");
        game.click("Pin");
        // The message is looked up at the point that was right-clicked, x 10 and the line's y, and
        // it must be the one just pinned.
        Object message = GameProcess.callStatic(STATE, "findMessageAtCursor", 10.0, (double) y);
        assertNotNull(message);
        assertTrue((Boolean) GameProcess.callStatic(STATE, "isPinned", message));

        Object minecraft = GameProcess.callStatic("net.minecraft.client.Minecraft", "getInstance");
        Object gui = minecraft.getClass().getField("gui").get(minecraft);
        Object chat = gui.getClass().getMethod("getChat").invoke(gui);
        // Clears through the game's own ChatComponent, as other code would, and then expects both
        // the lines and the pin to be gone.
        chat.getClass().getMethod("clearMessages", boolean.class).invoke(chat, false);
        assertEquals(List.of(), game.run("lines"));
        assertFalse((Boolean) GameProcess.callStatic(STATE, "isPinned", message));
    }

    @Test
    void aCountedLineGetsOneCounterWhenItRepeatsAfterAReset() throws Exception {
        Object config = GameProcess.callStatic("JP.BrileTec.chatutility.config.ChatUtilityConfigManager", "get");
        // Timestamps are turned off so that the last line ends with the text and its counter.
        config.getClass().getField("timestampEnabled").setBoolean(config, false);
        try {
            game.run("system again");
            game.run("system again");
            GameProcess.callStatic(STATE, "resetRuntimeState");
            game.run("system again");
            List<String> lines = game.run("lines");
            // Two "again" lines, a reset, then a third must give one line ending " again [×3]".
            // The failure message lists all lines.
            assertTrue(lines.get(lines.size() - 1).endsWith(" again [×3]"), String.join("\n", lines));
        } finally {
            config.getClass().getField("timestampEnabled").setBoolean(config, true);
        }
    }

    @Test
    void forgeAndNeoForgeMixinConfigsStayOffUnderFabric() throws Exception {
        for (String plugin : List.of("ChatUtilityForgeMixinPlugin", "ChatUtilityNeoForgeMixinPlugin")) {
            // Each plugin is loaded through the game's class loader and must refuse
            // ChatComponentMixin while Fabric runs.
            Object instance = GameClassLoader.get().loadClass("JP.BrileTec.chatutility.bootstrap." + plugin).getConstructor().newInstance();
            Method shouldApply = instance.getClass().getMethod("shouldApplyMixin", String.class, String.class);
            assertFalse((Boolean) shouldApply.invoke(instance, "net.minecraft.client.gui.components.ChatComponent",
                "JP.BrileTec.chatutility.mixin.client.ChatComponentMixin"), plugin);
        }
    }
}
