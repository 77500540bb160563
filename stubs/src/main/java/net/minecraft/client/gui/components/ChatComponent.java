// Stand-in for Minecraft's chat component: messages newest first, wrapped to the chat width into lines, both
// lists capped at 100, and drawn from the bottom up one line at a time.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        this.addMessage(message, null, null);
    }

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        GuiMessage guiMessage = new GuiMessage(this.minecraft.gui.getGuiTicks(), message, signature, tag);
        this.addMessageToDisplayQueue(guiMessage);
        this.addMessageToQueue(guiMessage);
    }

    /**
     * Minecraft also logs the message and moves a scrolled-up chat along by each new line, and
     * this stub does neither.
     */
    private void addMessageToDisplayQueue(GuiMessage message) {
        int width = Mth.floor(getWidth(this.minecraft.options.chatWidth().get()) / this.getScale());
        List<FormattedCharSequence> lines = this.minecraft.font.split(message.content(), width);
        for (int i = 0; i < lines.size(); i++) {
            this.trimmedMessages.add(0, new GuiMessage.Line(message.addedTime(), lines.get(i), message.tag(), i == lines.size() - 1));
        }
        while (this.trimmedMessages.size() > 100) {
            this.trimmedMessages.remove(this.trimmedMessages.size() - 1);
        }
    }

    private void addMessageToQueue(GuiMessage message) {
        this.allMessages.add(0, message);
        while (this.allMessages.size() > 100) {
            this.allMessages.remove(this.allMessages.size() - 1);
        }
    }

    private void refreshTrimmedMessages() {
        this.trimmedMessages.clear();
        for (int i = this.allMessages.size() - 1; i >= 0; i--) {
            this.addMessageToDisplayQueue(this.allMessages.get(i));
        }
    }

    /**
     * The argument is ignored, while Minecraft also clears the history of sent messages when it is
     * true.
     */
    public void clearMessages(boolean clearSentMessageHistory) {
        this.trimmedMessages.clear();
        this.allMessages.clear();
        this.chatScrollbarPos = 0;
    }

    public void resetChatScroll() {
        this.chatScrollbarPos = 0;
    }

    public static int getWidth(double chatWidth) {
        return Mth.floor(chatWidth * 280.0 + 40.0);
    }

    public double getScale() {
        return this.minecraft.options.chatScale().get();
    }

    private int getLineHeight() {
        return (int) (9.0 * (this.minecraft.options.chatLineSpacing().get() + 1.0));
    }

    /** 180 px of chat, as the focused chat height. */
    public int getLinesPerPage() {
        // The focused height is used at all times, while Minecraft takes the unfocused height
        // while the chat screen is closed.
        return 180 / this.getLineHeight();
    }

    /** The y, in scaled chat coordinates, where the bottom line of the page ends. */
    private int chatBottom() {
        return Mth.floor((this.minecraft.getWindow().getGuiScaledHeight() - 40) / this.getScale());
    }

    /** How many lines the page shows from the scroll position on. */
    private int shownCount() {
        return Math.min(this.trimmedMessages.size() - this.chatScrollbarPos, this.getLinesPerPage());
    }

    /** The lines on the page, top to bottom, each with the y of its middle. */
    public List<String> shownLines() {
        List<String> shown = new ArrayList<>();
        int bottom = this.chatBottom();
        int count = this.shownCount();
        for (int lineIndex = count - 1; lineIndex >= 0; lineIndex--) {
            StringBuilder text = new StringBuilder();
            this.trimmedMessages.get(lineIndex + this.chatScrollbarPos).content().accept((index, style, codePoint) -> {
                text.appendCodePoint(codePoint);
                return true;
            });
            shown.add((bottom - lineIndex * this.getLineHeight() - this.getLineHeight() / 2) + " " + text);
        }
        return shown;
    }

    public void render(GuiGraphics graphics) {
        int bottom = this.chatBottom();
        int width = Mth.ceil(getWidth(this.minecraft.options.chatWidth().get()) / this.getScale());
        int count = this.shownCount();
        double spacing = this.minecraft.options.chatLineSpacing().get();
        int textOffset = (int) Math.round(8.0 * (spacing + 1.0) - 4.0 * spacing);
        graphics.translate(4);
        for (int lineIndex = 0; lineIndex < count; lineIndex++) {
            GuiMessage.Line line = this.trimmedMessages.get(lineIndex + this.chatScrollbarPos);
            // Lines are drawn at full strength over a fixed 0.5 background, unscaled, while
            // Minecraft fades old lines while the chat is closed, uses the text background opacity
            // option and applies the chat scale.
            renderLine(bottom, this.getLineHeight(), graphics, width, 0.5F, line, lineIndex, 1.0F);
            graphics.drawString(this.minecraft.font, line.content(), 0, bottom - lineIndex * this.getLineHeight() - textOffset, 0xFFFFFFFF);
        }
        graphics.translate(-4);
    }

    /** Paints one line's background band; the text goes over it afterwards. */
    private static void renderLine(int chatBottom, int entryHeight, GuiGraphics graphics, int width, float textBackgroundOpacity,
        GuiMessage.Line line, int lineIndex, float lineAlpha) {
        int entryBottom = chatBottom - lineIndex * entryHeight;
        int alpha = Math.round(255 * textBackgroundOpacity * lineAlpha);
        graphics.fill(-4, entryBottom - entryHeight, width + 4, entryBottom, alpha << 24);
    }
}
