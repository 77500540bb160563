/*
 * Adds a row of tab buttons, a coordinates button and a config button to the class_408 screen,
 * placed just above field_2382, plus a right-click context menu for chat messages. The
 * method_25426 hook rebuilds these buttons, reapplies the tab filter through ChatUtilityState and
 * restores any pending input. The method_25402, method_25404 and method_25394 hooks let the menu
 * open on a message, swallow clicks on itself, close on Escape or an outside click, and draw on
 * top. chatutility$openContextMenu computes the menu's actions and geometry into fields.
 * Hit-testing and drawing read those fields until chatutility$closeContextMenu resets them.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.ChatUtilityClient;
import JP.BrileTec.chatutility.gui.ChatHudStyleButton;
import JP.BrileTec.chatutility.state.ChatScreenBridge;
import JP.BrileTec.chatutility.state.ChatTab;
import JP.BrileTec.chatutility.state.ChatUtilityState;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_8002;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 implements ChatScreenBridge {
    /**
     * Pixel sizes and ARGB colours for the context menu. A preview line wider than
     * CONTEXT_MAX_PREVIEW_WIDTH is shortened with an ellipsis by chatutility$truncateToWidth.
     */
    @Unique
    private static final int chatutility$CONTEXT_PADDING = 4, chatutility$CONTEXT_MIN_WIDTH = 84, chatutility$CONTEXT_TEXT_COLOR = 0xFFF0F0F0,
            chatutility$CONTEXT_HOVER_COLOR = 0x30FFFFFF, chatutility$CONTEXT_PREVIEW_COLOR = 0xFFBFBFBF, chatutility$CONTEXT_SEPARATOR_COLOR = 0x50FFFFFF,
            chatutility$CONTEXT_MAX_PREVIEW_WIDTH = 260;

    @Shadow
    protected class_342 field_2382;

    @Unique
    private final List<ChatHudStyleButton> chatutility$tabButtons = new ArrayList<>();
    /**
     * Lets chatutility$refreshTabButtonState find each tab's button. Both button collections are
     * cleared and refilled on every init, so they never hold buttons from an earlier layout.
     */
    @Unique
    private final Map<ChatTab, ChatHudStyleButton> chatutility$tabToButton = new EnumMap<>(ChatTab.class);
    @Unique
    private ChatHudStyleButton chatutility$coordsButton, chatutility$configButton;
    @Unique
    private final List<ContextAction> chatutility$contextActions = new ArrayList<>();
    /**
     * The geometry fields below are only meaningful while this flag is true.
     * chatutility$isInsideContextMenu checks the flag first, so stale values from a closed menu
     * are never hit-tested.
     */
    @Unique
    private boolean chatutility$contextMenuOpen;
    /**
     * contextActionsTop is the y of the first action row: menu top plus padding plus the preview
     * block height, if a preview line is shown.
     */
    @Unique
    private int chatutility$contextMenuX, chatutility$contextMenuY, chatutility$contextMenuWidth, chatutility$contextMenuHeight, chatutility$contextRowHeight, chatutility$contextActionsTop;
    @Unique
    private String chatutility$contextPreviewLine = "";

    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Runs after the screen's own init, so field_2382 already exists. If init runs again, the menu
     * is closed and the buttons are rebuilt from empty rather than added twice.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chatutility$afterInit(CallbackInfo ci) {
        // Without the client, field_1705 or the input widget there is nothing to lay out or
        // filter, so the screen is left unchanged.
        if (this.field_22787 == null || this.field_22787.field_1705 == null || this.field_2382 == null) {
            return;
        }

        this.chatutility$closeContextMenu();
        this.chatutility$createChatButtons();
        ChatUtilityState.applyVisibleFilter(this.field_22787.field_1705.method_1743());

        // The pending text is taken out of ChatUtilityState here, so it is placed into the input
        // only once.
        String pending = ChatUtilityState.consumePendingChatInput();
        if (pending != null) {
            this.field_2382.method_1852(pending);
        }
        this.chatutility$scheduleInputFocus();
    }

    /**
     * While the menu is open, a left click on a row runs that action and then closes the menu. A
     * left click elsewhere inside the menu is swallowed. A left click outside closes the menu and
     * falls through, so the screen still handles it. A right click on a message reopens the menu
     * for that message.
     */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void chatutility$handleChatContextMenu(class_11909 click, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (this.chatutility$contextMenuOpen) {
            int hoveredAction = this.chatutility$contextActionAt(click.comp_4798(), click.comp_4799());
            boolean insideMenu = this.chatutility$isInsideContextMenu(click.comp_4798(), click.comp_4799());

            if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                if (hoveredAction >= 0) {
                    this.chatutility$contextActions.get(hoveredAction).run();
                    this.chatutility$closeContextMenu();
                    cir.setReturnValue(true);
                    return;
                }

                if (insideMenu) {
                    cir.setReturnValue(true);
                    return;
                }

                this.chatutility$closeContextMenu();
            } else if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                class_303 messageAtCursor = this.chatutility$findMessageAt(click);
                if (messageAtCursor != null) {
                    this.chatutility$openContextMenu(click, messageAtCursor);
                    cir.setReturnValue(true);
                    return;
                }

                if (insideMenu) {
                    cir.setReturnValue(true);
                    return;
                }

                // After closing, control drops to the right-click block below. There findMessageAt
                // returns null again, so the click is not cancelled and reaches the screen.
                this.chatutility$closeContextMenu();
            } else if (!insideMenu) {
                this.chatutility$closeContextMenu();
            }
        }

        // With the menu closed, or just closed, only a right click that lands on a message opens
        // the menu and cancels the screen's own handling.
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return;
        }

        class_303 message = this.chatutility$findMessageAt(click);
        if (message == null) {
            return;
        }

        this.chatutility$openContextMenu(click, message);
        cir.setReturnValue(true);
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void chatutility$closeContextMenuOnEscape(class_11908 input, CallbackInfoReturnable<Boolean> cir) {
        if (!this.chatutility$contextMenuOpen) {
            return;
        }

        // Escape is the only key consumed while the menu is open. Other keys reach the screen as
        // usual.
        if (input.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {
            return;
        }

        this.chatutility$closeContextMenu();
        cir.setReturnValue(true);
    }

    /**
     * Injected at TAIL so the menu is painted after everything else the screen draws and stays on
     * top.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void chatutility$renderContextMenu(class_332 drawContext, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!this.chatutility$contextMenuOpen || this.chatutility$contextActions.isEmpty()) {
            return;
        }

        class_8002.method_47946(drawContext, this.chatutility$contextMenuX, this.chatutility$contextMenuY, this.chatutility$contextMenuWidth, this.chatutility$contextMenuHeight, null);

        // The font height is centred inside each row. For example, a row height of 11 and a font
        // height of 9 give an offset of 1.
        int hovered = this.chatutility$contextActionAt(mouseX, mouseY), rowHeight = this.chatutility$contextRowHeight, textOffsetY = Math.max(0, (rowHeight - this.field_22793.field_2000) / 2);

        if (!this.chatutility$contextPreviewLine.isBlank()) {
            drawContext.method_25303(this.field_22793, this.chatutility$contextPreviewLine, this.chatutility$contextMenuX + chatutility$CONTEXT_PADDING, this.chatutility$contextMenuY + chatutility$CONTEXT_PADDING, chatutility$CONTEXT_PREVIEW_COLOR);
            // The preview is drawn at menuY + 4, and actions start at menuY + 4 + fontHeight + 4.
            // So a separator 2 pixels above the first row falls in the gap below the preview text.
            int separatorY = this.chatutility$contextActionsTop - 2;
            drawContext.method_25294(this.chatutility$contextMenuX + 2, separatorY, this.chatutility$contextMenuX + this.chatutility$contextMenuWidth - 2, separatorY + 1, chatutility$CONTEXT_SEPARATOR_COLOR);
        }

        // Row positions come from the same actionsTop and rowHeight that
        // chatutility$contextActionAt uses, so the highlighted row matches the action a click
        // would run.
        for (int index = 0; index < this.chatutility$contextActions.size(); index++) {
            int rowTop = this.chatutility$contextActionsTop + index * this.chatutility$contextRowHeight;
            if (index == hovered) {
                drawContext.method_25294(this.chatutility$contextMenuX + 2, rowTop, this.chatutility$contextMenuX + this.chatutility$contextMenuWidth - 2, rowTop + this.chatutility$contextRowHeight, chatutility$CONTEXT_HOVER_COLOR);
            }
            drawContext.method_27535(this.field_22793, this.chatutility$contextActions.get(index).label(), this.chatutility$contextMenuX + chatutility$CONTEXT_PADDING, rowTop + textOffsetY, chatutility$CONTEXT_TEXT_COLOR);
        }
    }

    @Unique
    private void chatutility$createChatButtons() {
        this.chatutility$tabButtons.clear();
        this.chatutility$tabToButton.clear();
        this.chatutility$coordsButton = null;
        this.chatutility$configButton = null;

        // Buttons sit 17 pixels above the input's method_46427 value, but never above y = 2. Tabs
        // run left to right from x = 4 with a 2-pixel gap, each at least 28 wide. For example, a
        // label 30 wide gives a width of 38, and the next tab starts at 4 + 38 + 2 = 44.
        int y = Math.max(2, this.field_2382.method_46427() - 17), x = 4, buttonHeight = 14;
        for (ChatTab tab : ChatTab.values()) {
            class_2561 label = this.chatutility$tabLabel(tab);
            int width = Math.max(28, this.field_22793.method_27525(label) + 8);
            ChatHudStyleButton button = new ChatHudStyleButton(x, y, width, buttonHeight, label, ignored -> this.chatutility$selectTab(tab));

            this.chatutility$tabButtons.add(this.method_37063(button));
            this.chatutility$tabToButton.put(tab, button);
            x += width + 2;
        }

        int coordsWidth = Math.max(52, this.field_22793.method_27525(this.chatutility$tr("chatutility.button.coords", "XYZ")) + 10);
        int configWidth = Math.max(44, this.field_22793.method_27525(this.chatutility$tr("chatutility.button.config", "GUI")) + 10);
        // The two buttons are right-aligned with a 4-pixel margin, and config sits 3 pixels left
        // of coords. On a 320-wide screen with widths 52 and 44, coordsX = 264 and configX = 217.
        int rightPadding = 4, coordsX = this.field_22789 - rightPadding - coordsWidth, configX = coordsX - 3 - configWidth;

        this.chatutility$configButton = this.method_37063(new ChatHudStyleButton(
                configX, y, configWidth, buttonHeight, this.chatutility$tr("chatutility.button.config", "GUI"), ignored -> ChatUtilityClient.openConfig(this)
        ));

        this.chatutility$coordsButton = this.method_37063(new ChatHudStyleButton(
                coordsX, y, coordsWidth, buttonHeight, this.chatutility$tr("chatutility.button.coords", "XYZ"), ignored -> this.chatutility$insertCoordinates()
        ));

        // Runs after every tab button has been registered in chatutility$tabToButton, so the
        // selected tab is marked on the first frame.
        this.chatutility$refreshTabButtonState();
    }

    /**
     * Stores the tab, refilters the chat through field_1705.method_1743(), refreshes the buttons
     * and puts focus back on the input. Without a client or field_1705 the click does nothing, not
     * even the selection change.
     */
    @Unique
    private void chatutility$selectTab(ChatTab tab) {
        if (this.field_22787 == null || this.field_22787.field_1705 == null) {
            return;
        }
        ChatUtilityState.setSelectedTab(tab);
        ChatUtilityState.applyVisibleFilter(this.field_22787.field_1705.method_1743());
        this.field_22787.field_1705.method_1743().method_1820();
        this.chatutility$refreshTabButtonState();
        this.chatutility$focusInputBox();
        this.chatutility$scheduleInputFocus();
    }

    @Unique
    private void chatutility$refreshTabButtonState() {
        for (Map.Entry<ChatTab, ChatHudStyleButton> entry : this.chatutility$tabToButton.entrySet()) {
            ChatTab tab = entry.getKey();
            ChatHudStyleButton button = entry.getValue();
            // Only the currently selected tab's button gets field_22763 = false. Every other tab
            // button gets true.
            button.field_22763 = tab != ChatUtilityState.getSelectedTab();
            // Labels are set again on each refresh, so all buttons are relabelled, not only the
            // selected one.
            button.method_25355(this.chatutility$tabLabel(tab));
        }
    }

    @Unique
    private class_2561 chatutility$tabLabel(ChatTab tab) {
        return this.chatutility$tr(tab.translationKey(), this.chatutility$tabFallback(tab));
    }

    /**
     * Fallback text passed to chatutility$tr together with each tab's translation key. The switch
     * expression must cover every ChatTab constant, so adding a tab requires a case here.
     */
    @Unique
    private String chatutility$tabFallback(ChatTab tab) {
        return switch (tab) {
            case ALL -> "全体";
            case PLAYER -> "プレイヤー";
            case TEAM -> "チーム";
            case DM -> "DM";
            case SERVER -> "サーバー";
            case CMD -> "コマンド";
            case WHITELISTS -> "ホワイトリスト";
            case PIN -> "ピン";
        };
    }

    @Unique
    private class_2561 chatutility$tr(String key, String fallback) {
        return class_2561.method_48321(key, fallback);
    }

    /**
     * Inserts the text returned by ChatUtilityState.formatCurrentCoordinates into field_2382 with
     * method_1867. A blank result inserts nothing and leaves focus unchanged.
     */
    @Unique
    private void chatutility$insertCoordinates() {
        if (this.field_2382 == null) {
            return;
        }
        String coords = ChatUtilityState.formatCurrentCoordinates();
        if (coords.isBlank()) {
            return;
        }
        this.field_2382.method_1867(coords);
        this.chatutility$focusInputBox();
        this.chatutility$scheduleInputFocus();
    }

    /**
     * Implements ChatScreenBridge so code outside the screen can overwrite the input text. A null
     * value clears the input instead of being passed on.
     */
    @Override
    public void chatutility$replaceInput(String value) {
        if (this.field_2382 == null) {
            return;
        }
        this.field_2382.method_1852(value == null ? "" : value);
    }

    @Unique
    private class_303 chatutility$findMessageAt(class_11909 click) {
        if (this.field_22787 == null || this.field_22787.field_1705 == null) {
            return null;
        }
        return ChatUtilityState.findMessageAtCursor(click);
    }

    /**
     * Always adds Copy and a pin toggle. A whitelist toggle is added only for a player message
     * with a non-blank sender, and a DM entry only when a non-blank DM target exists. The pin
     * label reflects the state when the menu opened. The action itself checks isPinned again when
     * run, so it always flips the current state.
     */
    @Unique
    private void chatutility$openContextMenu(class_11909 click, class_303 message) {
        // The action list is cleared first, so a reopen while the menu is already open replaces
        // the old entries instead of adding to them.
        this.chatutility$contextActions.clear();
        if (message == null) {
            this.chatutility$closeContextMenu();
            return;
        }

        String messageText = ChatUtilityState.messageText(message), dmTarget = ChatUtilityState.dmTargetFor(message), sender = ChatUtilityState.senderFor(message);
        boolean playerMessage = ChatUtilityState.isPlayerMessage(message), pinned = ChatUtilityState.isPinned(message), whitelisted = ChatUtilityState.isSenderWhitelisted(sender);

        this.chatutility$contextPreviewLine = this.chatutility$truncateToWidth(messageText, chatutility$CONTEXT_MAX_PREVIEW_WIDTH);

        this.chatutility$contextActions.add(new ContextAction(class_2561.method_43471("chatutility.quick_action.copy"), () -> this.chatutility$copyText(messageText)));
        this.chatutility$contextActions.add(new ContextAction(class_2561.method_43471(pinned ? "chatutility.quick_action.unpin" : "chatutility.quick_action.pin"), () -> {
            if (ChatUtilityState.isPinned(message)) {
                ChatUtilityState.unpinMessage(message);
            } else {
                ChatUtilityState.pinMessage(message);
            }
            this.chatutility$refreshChatFilter();
        }));

        if (playerMessage && sender != null && !sender.isBlank()) {
            this.chatutility$contextActions.add(new ContextAction(class_2561.method_43471(whitelisted ? "chatutility.quick_action.whitelist_remove" : "chatutility.quick_action.whitelist_add"), () -> {
                ChatUtilityState.toggleWhitelistForMessage(message);
                this.chatutility$refreshChatFilter();
            }));
        }

        if (dmTarget != null && !dmTarget.isBlank()) {
            this.chatutility$contextActions.add(new ContextAction(class_2561.method_43469("chatutility.quick_action.dm", dmTarget), () -> this.chatutility$prefillDm(dmTarget)));
        }

        int widest = 0;
        for (ContextAction action : this.chatutility$contextActions) {
            widest = Math.max(widest, this.field_22793.method_27525(action.label()));
        }
        if (!this.chatutility$contextPreviewLine.isBlank()) {
            widest = Math.max(widest, this.field_22793.method_1727(this.chatutility$contextPreviewLine));
        }

        // Rows are at least 11 pixels tall, and the menu is at least 84 wide or the widest label
        // or preview plus 8. For example, with font height 9, a preview and three actions: row
        // height 11, preview block 13, height = 8 + 13 + 33 = 54.
        this.chatutility$contextRowHeight = Math.max(this.field_22793.field_2000 + 2, 11);
        this.chatutility$contextMenuWidth = Math.max(chatutility$CONTEXT_MIN_WIDTH, widest + 8);

        int previewHeight = 0;
        if (!this.chatutility$contextPreviewLine.isBlank()) {
            previewHeight = this.field_22793.field_2000 + 4;
        }
        this.chatutility$contextMenuHeight = 8 + previewHeight + this.chatutility$contextActions.size() * this.chatutility$contextRowHeight;

        // The menu opens 2 pixels right of and below the cursor. maxX and maxY are the furthest
        // positions that still leave a 2-pixel margin. They never go below 2, so a menu larger
        // than the screen pins to the top-left edge. On a 320-wide screen, a 100-wide menu clicked
        // at x = 300 is placed at x = 218.
        int x = (int) Math.round(click.comp_4798()) + 2, y = (int) Math.round(click.comp_4799()) + 2;
        int maxX = Math.max(2, this.field_22789 - this.chatutility$contextMenuWidth - 2), maxY = Math.max(2, this.field_22790 - this.chatutility$contextMenuHeight - 2);

        this.chatutility$contextMenuX = class_3532.method_15340(x, 2, maxX);
        this.chatutility$contextMenuY = class_3532.method_15340(y, 2, maxY);
        this.chatutility$contextActionsTop = this.chatutility$contextMenuY + chatutility$CONTEXT_PADDING + previewHeight;
        this.chatutility$contextMenuOpen = true;
    }

    @Unique
    private void chatutility$closeContextMenu() {
        this.chatutility$contextMenuOpen = false;
        this.chatutility$contextActions.clear();
        this.chatutility$contextPreviewLine = "";
    }

    /**
     * Bounds are half-open, so the pixel just past the right or bottom edge is outside.
     */
    @Unique
    private boolean chatutility$isInsideContextMenu(double mouseX, double mouseY) {
        if (!this.chatutility$contextMenuOpen) {
            return false;
        }
        return mouseX >= this.chatutility$contextMenuX && mouseX < this.chatutility$contextMenuX + this.chatutility$contextMenuWidth
                && mouseY >= this.chatutility$contextMenuY && mouseY < this.chatutility$contextMenuY + this.chatutility$contextMenuHeight;
    }

    /**
     * Returns the row index under the point, or -1. The preview line, the top padding and the
     * bottom padding below the last row all give -1. For example, with actionsTop 50 and row
     * height 11, mouseY 63.4 floors to 63, and (63 - 50) / 11 = 1 selects the second action.
     */
    @Unique
    private int chatutility$contextActionAt(double mouseX, double mouseY) {
        if (!this.chatutility$isInsideContextMenu(mouseX, mouseY) || this.chatutility$contextRowHeight <= 0) {
            return -1;
        }
        int relativeY = class_3532.method_15357(mouseY) - this.chatutility$contextActionsTop;
        if (relativeY < 0) {
            return -1;
        }
        int index = relativeY / this.chatutility$contextRowHeight;
        if (index < 0 || index >= this.chatutility$contextActions.size()) {
            return -1;
        }
        return index;
    }

    /**
     * Passes the text to field_1774.method_1455, with null sent as an empty string. Without a
     * client or field_1774 nothing happens.
     */
    @Unique
    private void chatutility$copyText(String value) {
        if (this.field_22787 == null || this.field_22787.field_1774 == null) {
            return;
        }
        this.field_22787.field_1774.method_1455(value == null ? "" : value);
    }

    @Unique
    private void chatutility$prefillDm(String target) {
        if (this.field_2382 == null || target == null || target.isBlank()) {
            return;
        }
        // Replaces the whole input rather than inserting, so any text already typed is lost.
        this.field_2382.method_1852("/msg " + target + " ");
        this.chatutility$focusInputBox();
        this.chatutility$scheduleInputFocus();
    }

    /**
     * The widget is focused in three ways: method_48265, method_25395 and its own
     * method_25365(true). Every button action that returns to typing ends here.
     */
    @Unique
    private void chatutility$focusInputBox() {
        if (this.field_2382 == null) {
            return;
        }
        this.method_48265(this.field_2382);
        this.method_25395(this.field_2382);
        this.field_2382.method_25365(true);
    }

    @Unique
    private void chatutility$scheduleInputFocus() {
        this.chatutility$focusInputBox();
    }

    @Unique
    private void chatutility$refreshChatFilter() {
        if (this.field_22787 == null || this.field_22787.field_1705 == null) {
            return;
        }
        ChatUtilityState.applyVisibleFilter(this.field_22787.field_1705.method_1743());
        this.field_22787.field_1705.method_1743().method_1820();
    }

    /**
     * Newlines become spaces and the ends are trimmed. Text that still fits is returned unchanged.
     * Otherwise one character at a time is dropped from the end until the rest fits within
     * maxWidth minus the width of "...". If nothing fits, only "..." is returned. Null or blank
     * text gives "", and a blank preview hides the preview line and separator.
     */
    @Unique
    private String chatutility$truncateToWidth(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        String normalized = text.replace('\n', ' ').trim();
        if (normalized.isBlank()) {
            return "";
        }
        if (this.field_22793.method_1727(normalized) <= maxWidth) {
            return normalized;
        }

        String ellipsis = "...";
        int targetWidth = Math.max(0, maxWidth - this.field_22793.method_1727(ellipsis));
        String trimmed = normalized;
        while (!trimmed.isEmpty() && this.field_22793.method_1727(trimmed) > targetWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.isEmpty()) {
            return ellipsis;
        }
        return trimmed + ellipsis;
    }

    /**
     * Pairs a menu label with the code it runs. Labels are fixed when the menu opens, and each
     * action runs at most once before the menu closes.
     */
    @Environment(EnvType.CLIENT)
    private static final class ContextAction {
        private final class_2561 label;
        private final Runnable action;

        private ContextAction(class_2561 label, Runnable action) {
            this.label = label;
            this.action = action;
        }

        private class_2561 label() {
            return this.label;
        }

        private void run() {
            this.action.run();
        }
    }
}
