// Stand-in for Minecraft's widget base: bounds, label, active and visible flags, hover, focus and clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public abstract class AbstractWidget implements GuiEventListener {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public final void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        if (this.visible) {
            this.isHovered = this.isMouseOver(mouseX, mouseY);
            this.renderWidget(graphics, mouseX, mouseY, delta);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add("title", this.message);
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.visible && mouseX >= this.x && mouseY >= this.y && mouseX < this.getRight() && mouseY < this.getBottom();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!this.active || !this.isMouseOver(event.x(), event.y()) || !this.isValidClickButton(event.button())) {
            return false;
        }
        // No click sound is played here, while Minecraft's widget plays its down sound through the
        // sound manager before calling onClick.
        this.onClick(event, doubleClick);
        return true;
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public void playDownSound(SoundManager soundManager) {
        soundManager.play(SoundEvents.UI_BUTTON_CLICK, 0.25F, 1.0F);
    }

    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        return this.active && this.visible ? ComponentPath.leaf(this) : null;
    }

    public boolean isHoveredOrFocused() {
        return this.isHovered || this.focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return this.focused;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getRight() {
        return this.x + this.width;
    }

    public int getBottom() {
        return this.y + this.height;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
