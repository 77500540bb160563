// Stand-in for Minecraft's input listener: what screens and widgets answer.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * This stub lacks the mouse release, drag and scroll methods of Minecraft's interface.
 */
public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(CharacterEvent event) {
        return false;
    }

    default boolean shouldTakeFocusAfterInteraction() {
        return true;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
