// Stand-in for Minecraft's options: the chat's scale, width and line spacing, its background, and the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>(0.0);
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5);
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, InputConstants.KEY_T, KeyMapping.Category.MULTIPLAYER);
    public KeyMapping[] keyMappings = {this.keyChat};

    public OptionInstance<Double> chatScale() {
        return this.chatScale;
    }

    public OptionInstance<Double> chatWidth() {
        return this.chatWidth;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return this.chatLineSpacing;
    }

    /**
     * The fallback is ignored here, while Minecraft returns it when the text background is set for
     * chat only.
     */
    public int getBackgroundColor(int fallback) {
        return (int) Math.round(this.textBackgroundOpacity.get() * 255) << 24;
    }
}
