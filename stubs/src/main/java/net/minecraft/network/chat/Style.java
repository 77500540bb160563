// Stand-in for Minecraft's text style: only the colour is kept.
package net.minecraft.network.chat;

public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    /** This style's colour where set, else the parent's. */
    public Style applyTo(Style parent) {
        return this.color != null ? this : parent;
    }
}
