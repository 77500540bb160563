// Stand-in for Minecraft's narration sink: what a widget says about itself.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(String part, Component text);
}
