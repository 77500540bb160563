// Stand-in for the content part of a Minecraft text component.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The resolved text of this content alone. */
    String text();
}
