// Stand-in for Minecraft's input constants: GLFW key codes and their names.
package com.mojang.blaze3d.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_T = 84;
    /** Names of the keys that are not a letter or digit, with their GLFW codes. */
    public static final Map<String, Integer> NAMED_KEYS = new LinkedHashMap<>();

    static {
        String[] names = {"SPACE:32", "ESCAPE:256", "ENTER:257", "TAB:258", "BACKSPACE:259", "DELETE:261", "RIGHT:262", "LEFT:263",
            "DOWN:264", "UP:265", "HOME:268", "END:269", "LEFT_SHIFT:340", "LEFT_CONTROL:341"};
        for (String entry : names) {
            String[] parts = entry.split(":");
            NAMED_KEYS.put(parts[0], Integer.parseInt(parts[1]));
        }
        for (int i = 1; i <= 12; i++) {
            NAMED_KEYS.put("F" + i, 289 + i);
        }
    }

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, MOUSE;

        /**
         * Makes a new Key on each call, unlike Minecraft, which caches one Key per code.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        /**
         * Names come from a short fixed list, else "keysym <code>"; Minecraft gives translated key
         * names.
         */
        public Component getDisplayName() {
            if (this.type == Type.KEYSYM && ((this.value >= 'A' && this.value <= 'Z') || (this.value >= '0' && this.value <= '9'))) {
                return Component.literal(String.valueOf((char) this.value));
            }
            for (Map.Entry<String, Integer> entry : NAMED_KEYS.entrySet()) {
                if (this.type == Type.KEYSYM && entry.getValue() == this.value) {
                    return Component.literal(entry.getKey());
                }
            }
            return Component.literal(this.type.name().toLowerCase() + " " + this.value);
        }
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }
}
