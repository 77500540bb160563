// Stand-in for Minecraft's keyboard handler: hands a key to the open screen and, when the screen leaves it,
// counts it as a click on its key mappings; holds the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action is 1 for a press, 0 for a release. */
    public void keyPress(long window, int action, KeyEvent event) {
        if (action != 1) {
            return;
        }
        if (this.minecraft.screen != null && this.minecraft.screen.keyPressed(event)) {
            return;
        }
        KeyMapping.click(InputConstants.getKey(event));
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public String getClipboard() {
        return this.clipboard;
    }
}
