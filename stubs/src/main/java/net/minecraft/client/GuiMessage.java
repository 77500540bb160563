// Stand-in for a message held by Minecraft's chat component, and one wrapped line of it.
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageTag tag) {
    public record Line(int addedTime, FormattedCharSequence content, GuiMessageTag tag, boolean endOfEntry) {
    }
}
