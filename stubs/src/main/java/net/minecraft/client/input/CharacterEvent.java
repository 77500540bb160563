// Stand-in for Minecraft's typed-character event.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
