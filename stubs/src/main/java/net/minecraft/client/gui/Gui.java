// Stand-in for Minecraft's in-game HUD: holds the chat and counts ticks.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    private final ChatComponent chat;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return this.chat;
    }

    public int getGuiTicks() {
        return this.tickCount;
    }

    public void tick() {
        this.tickCount++;
    }
}
