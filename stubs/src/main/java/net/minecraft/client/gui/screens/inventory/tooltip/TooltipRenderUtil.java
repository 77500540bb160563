// Stand-in for Minecraft's tooltip background: a dark box with a purple border.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

public final class TooltipRenderUtil {
    private TooltipRenderUtil() {
    }

    public static void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height, Identifier sprite) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xF0100010);
        graphics.fill(x, y, x + width, y + 1, 0xFF5000FF);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF28007F);
    }
}
