// Stand-in for Minecraft's chat text component: a content, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent append(Component sibling);

    default String getString() {
        StringBuilder builder = new StringBuilder();
        this.getVisualOrderText().accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }

    /** Every character of the content and then of each sibling, each with its style merged over the parent's. */
    default FormattedCharSequence getVisualOrderText() {
        // Characters come in logical order with no bidirectional reordering, unlike Minecraft,
        // which passes the text through its language's visual ordering.
        return sink -> this.visit(Style.EMPTY, sink);
    }

    private boolean visit(Style parent, FormattedCharSink sink) {
        // Only the colour is inherited, since Style keeps nothing else; Minecraft merges every
        // style field.
        Style style = this.getStyle().applyTo(parent);
        String text = this.getContents().text();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!sink.accept(i, style, codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        for (Component sibling : this.getSiblings()) {
            if (!sibling.visit(style, sink)) {
                return false;
            }
        }
        return true;
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this.getContents(), this.getStyle());
        this.getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text), Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args), Style.EMPTY);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args), Style.EMPTY);
    }
}
