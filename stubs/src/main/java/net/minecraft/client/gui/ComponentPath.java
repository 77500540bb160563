// Stand-in for Minecraft's focus path: the listener that keyboard navigation would focus.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.events.GuiEventListener;

public record ComponentPath(GuiEventListener component) {
    public static ComponentPath leaf(GuiEventListener component) {
        return new ComponentPath(component);
    }
}
