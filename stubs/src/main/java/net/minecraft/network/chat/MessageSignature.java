// Stand-in for a signed chat message's signature; the stand-in server sends none.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {
}
