// Stand-in for the tag shown beside a chat message; system lines carry one of two shared tags.
package net.minecraft.client;

public record GuiMessageTag(int indicatorColor, String logTag) {
    private static final GuiMessageTag SYSTEM = new GuiMessageTag(0xC8C8C8, "System");
    private static final GuiMessageTag SYSTEM_SINGLE_PLAYER = new GuiMessageTag(0x70B8FF, "System");

    public static GuiMessageTag system() {
        return SYSTEM;
    }

    public static GuiMessageTag systemSinglePlayer() {
        return SYSTEM_SINGLE_PLAYER;
    }
}
