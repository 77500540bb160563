// Stand-in game: creates the client, lets the mods start, then reads one console command a line and runs one
// client tick after each. Every command ends with a line "ok", or "error <what went wrong>".
//   player <name> <x> <y> <z>   the local player joins there
//   chat <sender> <text>        a player's chat line arrives
//   system <text>               a system line arrives
//   raw <text>                  an untagged line arrives
//   key <name or code>          a key is pressed and released (T, ENTER, ESCAPE, F8, BACKSPACE, A, 5, ...)
//   type <text>                 characters typed into the open screen
//   click <x> <y> [right] [shift]
//   screen                      the open screen, its widgets and the text it draws
//   lines                       the chat as shown, top to bottom, each line after the y of its middle
//   clipboard | modconfig | tick [n] | screenshot <file.png> | quit
package standin.game;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.Screen;
import standin.launcher.GameClassLoader;

public final class Game {
    private final Minecraft minecraft;
    private final LoaderHost host;
    private int mouseX;
    private int mouseY;

    private Game(Minecraft minecraft, LoaderHost host) {
        this.minecraft = minecraft;
        this.host = host;
    }

    public static void run(LoaderHost host) throws Exception {
        Minecraft minecraft = new Minecraft();
        host.startMods();
        // Mods start before any translation is loaded here, so keys looked up then give their
        // fallback; in Minecraft the English table is already there.
        Language.load(GameClassLoader.get());
        Game game = new Game(minecraft, host);
        System.out.println("ready");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                game.command(line.trim());
                System.out.println("ok");
            } catch (RuntimeException exception) {
                System.out.println("error " + exception);
            }
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Ticks only when a command asks, not 20 times a second on a timer as Minecraft does.
            this.minecraft.tick();
            this.host.afterTick();
        }
    }

    private void command(String line) throws RuntimeException {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" ");
        switch (words[0]) {
            case "player" -> this.minecraft.player = new LocalPlayer(args[0], Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
            case "chat" -> {
                String[] parts = rest.split(" ", 2);
                // The line reaches the chat directly, with no signature or chat listener, unlike a
                // server message in Minecraft.
                this.minecraft.gui.getChat().addMessage(Component.translatable("chat.type.text", Component.literal(parts[0]), Component.literal(parts.length > 1 ? parts[1] : "")));
            }
            case "system" -> this.minecraft.gui.getChat().addMessage(Component.literal(rest), null, GuiMessageTag.system());
            case "raw" -> this.minecraft.gui.getChat().addMessage(Component.literal(rest));
            case "key" -> {
                // Scancode and modifiers are always zero, so no real key's scancode or held Shift
                // or Control reaches the handler.
                KeyEvent event = new KeyEvent(keyCode(rest), 0, 0);
                this.minecraft.keyboardHandler.keyPress(0L, 1, event);
                this.minecraft.keyboardHandler.keyPress(0L, 0, event);
            }
            case "type" -> rest.codePoints().forEach(codePoint -> {
                if (this.minecraft.screen != null) {
                    this.minecraft.screen.charTyped(new CharacterEvent(codePoint));
                }
            });
            case "click" -> {
                this.mouseX = Integer.parseInt(args[0]);
                this.mouseY = Integer.parseInt(args[1]);
                int button = rest.contains("right") ? 1 : 0;
                if (this.minecraft.screen == null) {
                    throw new IllegalStateException("no screen is open");
                }
                // Never a double click; Minecraft passes true for a second quick click.
                this.minecraft.screen.mouseClicked(new MouseButtonEvent(this.mouseX, this.mouseY, button, rest.contains("shift") ? 1 : 0), false);
            }
            case "screen" -> this.printScreen();
            case "lines" -> this.minecraft.gui.getChat().shownLines().forEach(System.out::println);
            case "clipboard" -> System.out.println("clipboard " + this.minecraft.keyboardHandler.getClipboard());
            case "modconfig" -> {
                Screen screen = this.host.modConfigScreen(this.minecraft.screen);
                if (screen == null) {
                    throw new IllegalStateException("no mod offers a config screen");
                }
                this.minecraft.setScreen(screen);
            }
            case "tick" -> {
                this.tick(args.length > 0 ? Integer.parseInt(args[0]) : 1);
                return;
            }
            case "screenshot" -> {
                try {
                    ImageIO.write(this.minecraft.render(this.mouseX, this.mouseY).image(), "png", Path.of(rest).toFile());
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
        this.tick(1);
    }

    private static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (InputConstants.NAMED_KEYS.containsKey(upper)) {
            return InputConstants.NAMED_KEYS.get(upper);
        }
        if (upper.length() == 1) {
            return upper.charAt(0);
        }
        return Integer.parseInt(name);
    }

    private void printScreen() {
        Screen screen = this.minecraft.screen;
        if (screen == null) {
            System.out.println("screen none");
            return;
        }
        GuiGraphics graphics = this.minecraft.render(this.mouseX, this.mouseY);
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget widget : screen.children()) {
            String label = widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString();
            System.out.println("widget " + widget.getClass().getSimpleName() + " " + widget.getX() + " " + widget.getY() + " "
                + widget.getWidth() + " " + widget.getHeight() + " \"" + label + "\" " + (widget.active ? "active" : "inactive"));
        }
        for (GuiGraphics.DrawnText text : graphics.texts()) {
            System.out.println("text " + text.x() + " " + text.y() + " " + text.text());
        }
    }
}
