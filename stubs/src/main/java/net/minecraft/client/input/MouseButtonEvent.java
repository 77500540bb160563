// Stand-in for Minecraft's mouse click: position, button (0 left, 1 right) and modifier bits (1 shift).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() {
        return (this.modifiers & 1) != 0;
    }
}
