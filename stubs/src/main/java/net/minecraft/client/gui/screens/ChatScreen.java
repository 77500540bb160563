// Stand-in for Minecraft's chat screen: the input box at the bottom; Enter sends its text and closes the screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        this.input = new EditBox(this.font, 4, this.height - 12, this.width - 4, 12, Component.translatable("chat.editBox"));
        this.input.setMaxLength(256);
        this.input.setValue(this.initial);
        this.addRenderableWidget(this.input);
        this.setInitialFocus(this.input);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(2, this.height - 14, this.width - 2, this.height - 2, this.minecraft.options.getBackgroundColor(Integer.MIN_VALUE));
        super.render(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only the main Enter key sends, while Minecraft also sends on keypad Enter and adds the
        // text to the sent history.
        if (event.key() == 257) {
            this.handleChatInput(this.input.getValue());
            this.minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    /** The stand-in server: a command is printed, a chat line comes back as the player's own. */
    public void handleChatInput(String message) {
        String text = message.trim();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("/")) {
            System.out.println("command " + text);
            return;
        }
        this.minecraft.gui.getChat().addMessage(Component.translatable("chat.type.text", this.minecraft.player.getName(), Component.literal(text)));
    }
}
