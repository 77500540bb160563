// Stand-in for Minecraft's font: every character 6 px wide, lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts, formatting codes included, while Minecraft sums each glyph's
        // own advance and skips section-sign formatting codes.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return this.width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> ++count[0] > 0);
        return count[0] * CHAR_WIDTH;
    }

    /** Wraps the text into lines no wider than maxWidth, breaking after the last space that fits where there is one. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<Style> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        text.getVisualOrderText().accept((index, style, codePoint) -> {
            styles.add(style);
            codePoints.add(codePoint);
            return true;
        });
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < codePoints.size() || lines.isEmpty()) {
            int end = Math.min(codePoints.size(), start + perLine);
            if (end < codePoints.size()) {
                for (int i = end; i > start + 1; i--) {
                    if (codePoints.get(i - 1) == ' ') {
                        end = i;
                        break;
                    }
                }
            }
            int from = start;
            int to = end;
            lines.add(sink -> {
                for (int i = from; i < to; i++) {
                    if (!sink.accept(i - from, styles.get(i), codePoints.get(i))) {
                        return false;
                    }
                }
                return true;
            });
            start = end;
        }
        return lines;
    }
}
