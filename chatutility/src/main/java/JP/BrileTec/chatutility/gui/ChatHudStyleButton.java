/*
 * A clickable widget drawn like the chat background instead of a standard button. It fills its
 * bounds with a background colour taken from the game options, adds a dark overlay when inactive
 * or a light one when hovered or focused, and centres the label. Clicks on an active, visible
 * button play the click sound and pass the button to the required onPress callback. It offers no
 * keyboard focus path and does not keep focus after a click, but it narrates like a standard
 * button.
 */
package JP.BrileTec.chatutility.gui;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ChatHudStyleButton extends AbstractWidget {
    private static final int FALLBACK_CHAT_BACKGROUND = 0x66000000;
    private static final int HOVER_OVERLAY = 0x28FFFFFF;
    private static final int DISABLED_OVERLAY = 0x18000000;

    private final Consumer<ChatHudStyleButton> onPress;

    public ChatHudStyleButton(int x, int y, int width, int height, Component message,
        Consumer<ChatHudStyleButton> onPress) {
        super(x, y, width, height, message);
        this.onPress = Objects.requireNonNull(onPress, "onPress");
    }

    @Override
    protected void renderWidget(GuiGraphics drawContext, int mouseX, int mouseY, float delta) {
        if (!this.visible) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        int backgroundColor = FALLBACK_CHAT_BACKGROUND;
        if (client != null && client.options != null) {
            // The options supply the colour, with Integer.MIN_VALUE as the argument; the fixed
            // 0x66000000 is used only when no client or options are available.
            backgroundColor = client.options.getBackgroundColor(Integer.MIN_VALUE);
        }
        drawContext.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), backgroundColor);

        // The inactive state takes precedence, so a disabled button never shows the hover tint.
        if (!this.active) {
            drawContext.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), DISABLED_OVERLAY);
        } else if (this.isHoveredOrFocused()) {
            drawContext.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), HOVER_OVERLAY);
        }

        if (client != null) {
            int textColor = this.active ? 0xFFFFFFFF : 0xFFAAAAAA;
            // Centres the font line vertically: height 20 with lineHeight 9 gives an offset of
            // (20-9)/2 = 5 after integer division.
            int textY = this.getY() + (this.height - client.font.lineHeight) / 2;
            drawContext.drawCenteredString(client.font, this.getMessage(), this.getX() + this.width / 2, textY, textColor);
        }
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        // A hidden or disabled button neither plays the sound nor fires the callback.
        if (!this.active || !this.visible) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            this.playDownSound(client.getSoundManager());
        }
        this.onPress.accept(this);
    }

    @Override
    public boolean shouldTakeFocusAfterInteraction() {
        return false;
    }

    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Returning null means focus navigation yields no path to this widget.
        return null;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
