// Stand-in for Minecraft's keyboard focus navigation request.
package net.minecraft.client.gui.navigation;

public interface FocusNavigationEvent {
}
