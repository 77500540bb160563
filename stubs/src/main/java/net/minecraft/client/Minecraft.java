// Stand-in for the Minecraft client: the singleton with its options, font, HUD, keyboard, window, sound,
// player and current screen, advanced one tick at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final KeyboardHandler keyboardHandler;
    public LocalPlayer player;
    public Screen screen;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() {
        instance = this;
        this.gui = new Gui(this);
        this.keyboardHandler = new KeyboardHandler(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return this.window;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    /** One client tick: the HUD's clock, and the chat key opens the chat screen when no screen is open. */
    public void tick() {
        this.gui.tick();
        while (this.options.keyChat.consumeClick()) {
            if (this.screen == null) {
                this.setScreen(new ChatScreen(""));
            }
        }
    }

    /** Draws the chat, then the open screen over it. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight(), BufferedImage.TYPE_INT_RGB));
        graphics.fill(0, 0, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight(), 0xFF3A5F8A);
        this.gui.getChat().render(graphics);
        if (this.screen != null) {
            graphics.texts().clear();
            this.screen.render(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }
}
