// Stand-in for Minecraft's 2D drawing context: paints rectangles into an image and draws each character as a
// small block of its colour; the strings drawn are kept with their positions so that the console can list them.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphics {
    public record DrawnText(int x, int y, String text) {
    }

    private final BufferedImage image;
    private final List<DrawnText> texts = new ArrayList<>();
    private int offsetX;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage image() {
        return this.image;
    }

    public List<DrawnText> texts() {
        return this.texts;
    }

    /** Moves everything drawn after it right by dx, as the chat is drawn 4 px in from the edge. */
    public void translate(int dx) {
        this.offsetX += dx;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int alpha = color >>> 24;
        for (int y = Math.max(0, Math.min(y1, y2)); y < Math.min(this.image.getHeight(), Math.max(y1, y2)); y++) {
            for (int x = Math.max(0, Math.min(x1, x2) + this.offsetX); x < Math.min(this.image.getWidth(), Math.max(x1, x2) + this.offsetX); x++) {
                int under = this.image.getRGB(x, y);
                int blended = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int top = (color >> shift) & 0xFF;
                    int bottom = (under >> shift) & 0xFF;
                    blended |= ((top * alpha + bottom * (255 - alpha)) / 255) << shift;
                }
                this.image.setRGB(x, y, blended);
            }
        }
    }

    /**
     * No shadow is drawn and only the colour of each style is used, while Minecraft's
     * five-argument drawString draws a drop shadow and honours bold, italic and the rest.
     */
    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        StringBuilder plain = new StringBuilder();
        int[] column = {0};
        text.accept((index, style, codePoint) -> {
            plain.appendCodePoint(codePoint);
            int left = x + column[0]++ * Font.CHAR_WIDTH;
            if (!Character.isWhitespace(codePoint)) {
                int rgb = style.color() != null ? style.color() : color & 0xFFFFFF;
                this.fill(left, y + 1, left + Font.CHAR_WIDTH - 1, y + 8, (color & 0xFF000000) | rgb);
            }
            return true;
        });
        this.texts.add(new DrawnText(x + this.offsetX, y, plain.toString()));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        this.drawString(font, Component.literal(text), x, y, color);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        this.drawString(font, text.getVisualOrderText(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        this.drawString(font, text, centerX - font.width(text) / 2, y, color);
    }
}
