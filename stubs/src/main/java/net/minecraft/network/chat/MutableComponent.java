// Stand-in for Minecraft's editable text component.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style;

    public MutableComponent(ComponentContents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override
    public ComponentContents getContents() {
        return this.contents;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    @Override
    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return this.append(Component.literal(text));
    }

    public MutableComponent withStyle(UnaryOperator<Style> update) {
        this.style = update.apply(this.style);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && this.contents.equals(component.contents)
            && this.style.equals(component.style) && this.siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        // Style is left out of the hash; Minecraft's hash includes it.
        return this.contents.hashCode() * 31 + this.siblings.hashCode();
    }

    @Override
    public String toString() {
        // Plain text here; Minecraft prints contents, style and siblings in a debug form.
        return this.getString();
    }
}
