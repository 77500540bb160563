// Stand-in for Minecraft's one-line text field: a value with a cursor, typing, Backspace, Delete and arrows.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Consumer<String> responder = value -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        this.setValue(this.value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
        this.cursor = this.value.length();
        this.responder.accept(this.value);
    }

    public void insertText(String text) {
        String inserted = this.value.substring(0, this.cursor) + text + this.value.substring(this.cursor);
        // Text that does not fit is refused whole, while Minecraft cuts it to the room left and
        // filters out characters not allowed in chat.
        if (inserted.length() <= this.maxLength) {
            int nextCursor = this.cursor + text.length();
            this.setValue(inserted);
            this.cursor = nextCursor;
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!this.isFocused() || !this.active) {
            return false;
        }
        this.insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!this.isFocused() || !this.active) {
            return false;
        }
        // Minecraft's field also handles Shift selection, Control word moves and deletes, and
        // select all, copy, cut and paste.
        switch (event.key()) {
            case 259 -> {
                if (this.cursor > 0) {
                    int at = this.cursor - 1;
                    this.setValue(this.value.substring(0, at) + this.value.substring(this.cursor));
                    this.cursor = at;
                }
            }
            case 261 -> {
                if (this.cursor < this.value.length()) {
                    int at = this.cursor;
                    this.setValue(this.value.substring(0, at) + this.value.substring(at + 1));
                    this.cursor = at;
                }
            }
            case 262 -> this.cursor = Math.min(this.value.length(), this.cursor + 1);
            case 263 -> this.cursor = Math.max(0, this.cursor - 1);
            case 268 -> this.cursor = 0;
            case 269 -> this.cursor = this.value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        this.cursor = Math.min(this.value.length(), Math.max(0, (int) (event.x() - this.getX() - 4) / Font.CHAR_WIDTH));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), this.isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(this.getX() + 1, this.getY() + 1, this.getRight() - 1, this.getBottom() - 1, 0xFF000000);
        // No cursor or selection is drawn, while Minecraft shows a blinking cursor and scrolls
        // long text to keep it in view.
        graphics.drawString(this.font, this.value, this.getX() + 4, this.getY() + (this.height - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add("title", Component.literal(this.value));
    }
}
