// Stand-in for Minecraft's key mapping: a rebindable key that counts its presses as clicks; the name and category
// the game would list it under are not kept.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    public record Category(Identifier id) {
        public static final Category MULTIPLAYER = new Category(Identifier.fromNamespaceAndPath("minecraft", "multiplayer"));
    }

    /** Counts a click on every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return this.key.type() == InputConstants.Type.KEYSYM && this.key.value() == event.key();
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }




    public Component getTranslatedKeyMessage() {
        return this.key.getDisplayName();
    }
}
