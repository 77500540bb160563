/*
 * Adds tab buttons, a coordinates button, a config button and a right-click context menu to the
 * class_408 screen, and implements ChatScreenBridge so outside code can replace the input text.
 * After method_25426 finishes, the init hook rebuilds the buttons, reapplies ChatUtilityState121's
 * visible filter, restores any pending input and focuses field_2382. Hooks at the head of
 * method_25402 and method_25404 open, run or dismiss the menu, and cancel the original call with
 * true when they consume the event. chatutility$openContextMenu computes the menu's actions and
 * geometry once and stores them in fields. The render hook on method_25394 and the hit tests read
 * those fields until chatutility$closeContextMenu clears them.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.ChatUtilityClient;
import JP.BrileTec.chatutility.gui.ChatHudStyleButton;
import JP.BrileTec.chatutility.state.ChatScreenBridge;
import JP.BrileTec.chatutility.state.ChatTab;
import JP.BrileTec.chatutility.state.ChatUtilityState121;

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

/**
 * Extending class_437 gives the injected code access to field_22787, field_22789, field_22790 and
 * field_22793 and to the widget methods it calls; the constructor only satisfies that superclass.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 implements ChatScreenBridge {
    /**
     * Inset in pixels from the menu's left edge to all text, and from its top edge to the preview
     * line or the first action row.
     */
    @Unique
    private static final int chatutility$CONTEXT_PADDING = 4;
    /**
     * Lower bound on menu width, so a menu with only short labels is still 84 pixels wide.
     */
    @Unique
    private static final int chatutility$CONTEXT_MIN_WIDTH = 84;
    /**
     * Colors are packed ARGB, so the high byte is alpha; this one is used for action labels.
     */
    @Unique
    private static final int chatutility$CONTEXT_TEXT_COLOR = 0xFFF0F0F0;
    /**
     * Low-alpha fill drawn behind the hovered action row only.
     */
    @Unique
    private static final int chatutility$CONTEXT_HOVER_COLOR = 0x30FFFFFF;
    @Unique
    private static final int chatutility$CONTEXT_PREVIEW_COLOR = 0xFFbfbfbf;
    /**
     * Thin line drawn between the preview text and the first action row, and only when a preview
     * exists.
     */
    @Unique
    private static final int chatutility$CONTEXT_SEPARATOR_COLOR = 0x50FFFFFF;
    /**
     * Pixel width that chatutility$truncateToWidth cuts the preview to, with the "..." counted
     * inside that width.
     */
    @Unique
    private static final int chatutility$CONTEXT_MAX_PREVIEW_WIDTH = 260;

    /**
     * Shadowed so the injected code can write into the target's field_2382 and give it focus; each
     * method that touches it checks for null, except chatutility$createChatButtons, which relies
     * on the check in chatutility$afterInit.
     */
    @Shadow
    protected class_342 field_2382;

    /**
     * Buttons returned by method_37063, one per ChatTab in declaration order; cleared and refilled
     * on each init.
     */
    @Unique
    private final List<ChatHudStyleButton> chatutility$tabButtons = new ArrayList<>();
    /**
     * EnumMap iterates in ChatTab declaration order; chatutility$refreshTabButtonState walks it to
     * set each button's field_22763 and label.
     */
    @Unique
    private final Map<ChatTab, ChatHudStyleButton> chatutility$tabToButton = new EnumMap<>(ChatTab.class);
    /**
     * Both are reset to null before each rebuild, so they only refer to buttons added by the
     * latest init.
     */
    @Unique
    private ChatHudStyleButton chatutility$coordsButton;
    @Unique
    private ChatHudStyleButton chatutility$configButton;

    /**
     * Actions of the open menu in row order: index i is drawn at chatutility$contextActionsTop + i
     * * chatutility$contextRowHeight, and chatutility$contextActionAt maps a cursor back to that
     * index. Empty whenever the menu is closed.
     */
    @Unique
    private final List<ContextAction> chatutility$contextActions = new ArrayList<>();
    /**
     * True from the end of chatutility$openContextMenu until chatutility$closeContextMenu; it
     * gates rendering, both hit tests and the Escape handler.
     */
    @Unique
    private boolean chatutility$contextMenuOpen;
    /**
     * Together with the width and height below, this is the menu rectangle in screen pixels, fixed
     * when the menu opens.
     */
    @Unique
    private int chatutility$contextMenuX;
    @Unique
    private int chatutility$contextMenuY;
    @Unique
    private int chatutility$contextMenuWidth;
    @Unique
    private int chatutility$contextMenuHeight;
    /**
     * Height of one action row: field_2000 plus 2, but never below 11.
     */
    @Unique
    private int chatutility$contextRowHeight;
    /**
     * Y of the first action row: menu top plus padding plus the preview block, which is 0 without
     * a preview.
     */
    @Unique
    private int chatutility$contextActionsTop;
    /**
     * Blank means no preview row and no separator; reset to empty on close.
     */
    @Unique
    private String chatutility$contextPreviewLine = "";

    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Bails out when field_22787, its field_1705 or field_2382 is null, because the steps below
     * dereference all three. The button collections are cleared in chatutility$createChatButtons,
     * so a repeated method_25426 call does not pile up entries.
     */
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chatutility$afterInit(CallbackInfo ci) {
        if (this.field_22787 == null || this.field_22787.field_1705 == null || this.field_2382 == null) {
            return;
        }
        // Drops any menu still open, so geometry computed for an earlier layout is not drawn.
        chatutility$closeContextMenu();
        chatutility$createChatButtons();
        ChatUtilityState121.applyVisibleFilter(this.field_22787.field_1705.method_1743());

        // A null result leaves field_2382's text as it was; otherwise the pending string replaces
        // it through method_1852.
        String pending = ChatUtilityState121.consumePendingChatInput();
        if (pending != null) {
            this.field_2382.method_1852(pending);
        }

        // Ends with field_2382 focused, after the buttons have been added.
        chatutility$scheduleInputFocus();
    }

    /**
     * Two method_25402 signatures are hooked with require = 0, so the mixin still applies when
     * only one exists; this one takes x, y and button from class_11909 through comp_4798,
     * comp_4799 and method_74245.
     */
    @Inject(method = "method_25402(Lnet/minecraft/class_11909;Z)Z", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void chatutility$handleChatContextMenu(class_11909 click, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        chatutility$handleChatContextMenuAt(click.comp_4798(), click.comp_4799(), click.method_74245(), cir);
    }

    /**
     * Same handling for the (double, double, int) signature; remap = false keeps the target
     * descriptor exactly as written.
     */
    @Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void chatutility$handleChatContextMenuLegacy(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        chatutility$handleChatContextMenuAt(mouseX, mouseY, button, cir);
    }

    /**
     * Consuming a click means setting cir to true, which cancels method_25402; otherwise the
     * original handler runs. With the menu open, a left click runs the hovered action, is
     * swallowed inside the menu, or closes the menu outside it; a right click reopens the menu on
     * a message under the cursor. Clicks not consumed in the open-menu branch fall through to the
     * right-click check below.
     */
    @Unique
    private void chatutility$handleChatContextMenuAt(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (this.chatutility$contextMenuOpen) {
            // Both are computed before any branch, so each branch sees the menu as it was at the
            // moment of the click.
            int hoveredAction = chatutility$contextActionAt(mouseX, mouseY);
            boolean insideMenu = chatutility$isInsideContextMenu(mouseX, mouseY);

            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                // The action runs before the close because closing clears
                // chatutility$contextActions, and the index would then no longer refer to
                // anything.
                if (hoveredAction >= 0) {
                    this.chatutility$contextActions.get(hoveredAction).run();
                    this.chatutility$closeContextMenu();
                    cir.setReturnValue(true);
                    return;
                }
                // A click on the preview, the padding or below the last row hits no action but is
                // still swallowed, so nothing under the menu reacts.
                if (insideMenu) {
                    cir.setReturnValue(true);
                    return;
                }
                // Outside the menu the click closes it and is not consumed, so the original
                // method_25402 handles it too.
                this.chatutility$closeContextMenu();
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                // Right-clicking another message replaces the menu in place, since
                // chatutility$openContextMenu rebuilds every field.
                class_303 messageAtCursor = this.chatutility$findMessageAt(mouseX, mouseY);
                if (messageAtCursor != null) {
                    this.chatutility$openContextMenu(mouseX, mouseY, messageAtCursor);
                    cir.setReturnValue(true);
                    return;
                }
                if (insideMenu) {
                    cir.setReturnValue(true);
                    return;
                }
                this.chatutility$closeContextMenu();
            } else if (!insideMenu) {
                this.chatutility$closeContextMenu();
            }
        }

        // With the menu closed, only a right click over a message is consumed; everything else
        // reaches the original handler.
        if (button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return;
        }

        class_303 message = this.chatutility$findMessageAt(mouseX, mouseY);
        if (message == null) {
            return;
        }

        this.chatutility$openContextMenu(mouseX, mouseY, message);
        cir.setReturnValue(true);
    }

    /**
     * Two method_25404 signatures are hooked with require = 0; this one reads the key code from
     * class_11908 through comp_4795.
     */
    @Inject(method = "method_25404(Lnet/minecraft/class_11908;)Z", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void chatutility$closeContextMenuOnEscape(class_11908 input, CallbackInfoReturnable<Boolean> cir) {
        chatutility$closeContextMenuOnEscapeKey(input.comp_4795(), cir);
    }

    @Inject(method = "method_25404(III)Z", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void chatutility$closeContextMenuOnEscapeLegacy(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        chatutility$closeContextMenuOnEscapeKey(keyCode, cir);
    }

    /**
     * Escape while the menu is open closes only the menu and cancels method_25404 with true, so
     * the original method never sees that Escape; with the menu closed, or for any other key, the
     * original runs.
     */
    @Unique
    private void chatutility$closeContextMenuOnEscapeKey(int keyCode, CallbackInfoReturnable<Boolean> cir) {
        if (!this.chatutility$contextMenuOpen) {
            return;
        }

        if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
            return;
        }

        this.chatutility$closeContextMenu();
        cir.setReturnValue(true);
    }

    /**
     * Runs after method_25394's own drawing. Every position comes from fields set when the menu
     * opened; only the hovered row is recomputed each frame.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void chatutility$renderContextMenu(class_332 drawContext, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // An open menu holds at least the copy and pin actions, so an empty list here means
        // nothing is left to draw.
        if (!this.chatutility$contextMenuOpen || this.chatutility$contextActions.isEmpty()) {
            return;
        }

        class_8002.method_47946(drawContext, this.chatutility$contextMenuX, this.chatutility$contextMenuY,
                this.chatutility$contextMenuWidth, this.chatutility$contextMenuHeight, null);
        int hovered = this.chatutility$contextActionAt(mouseX, mouseY);
        // Centers label text in a row. Since the row height is at least field_2000 + 2, the offset
        // is at least 1: with field_2000 of 9 the row is 11 and the offset is (11 - 9) / 2 = 1.
        int textOffsetY = Math.max(0, (this.chatutility$contextRowHeight - this.field_22793.field_2000) / 2);

        if (!this.chatutility$contextPreviewLine.isBlank()) {
            drawContext.method_25303(this.field_22793, this.chatutility$contextPreviewLine,
                    this.chatutility$contextMenuX + chatutility$CONTEXT_PADDING,
                    this.chatutility$contextMenuY + chatutility$CONTEXT_PADDING,
                    chatutility$CONTEXT_PREVIEW_COLOR);
            int separatorY = this.chatutility$contextActionsTop - 2;
            drawContext.method_25294(
                    this.chatutility$contextMenuX + 2,
                    separatorY,
                    this.chatutility$contextMenuX + this.chatutility$contextMenuWidth - 2,
                    separatorY + 1,
                    chatutility$CONTEXT_SEPARATOR_COLOR
            );
        }

        // Rows use the same arithmetic that chatutility$contextActionAt inverts, so the
        // highlighted row is the one a left click would run.
        for (int actionIndex = 0; actionIndex < this.chatutility$contextActions.size(); actionIndex++) {
            int rowTop = this.chatutility$contextActionsTop + actionIndex * this.chatutility$contextRowHeight;
            if (actionIndex == hovered) {
                drawContext.method_25294(
                        this.chatutility$contextMenuX + 2,
                        rowTop,
                        this.chatutility$contextMenuX + this.chatutility$contextMenuWidth - 2,
                        rowTop + this.chatutility$contextRowHeight,
                        chatutility$CONTEXT_HOVER_COLOR
                );
            }

            drawContext.method_27535(
                    this.field_22793,
                    this.chatutility$contextActions.get(actionIndex).label(),
                    this.chatutility$contextMenuX + chatutility$CONTEXT_PADDING,
                    rowTop + textOffsetY,
                    chatutility$CONTEXT_TEXT_COLOR
            );
        }
    }

    /**
     * Tabs run left to right from x = 4 with 2-pixel gaps, each at least 28 wide or its label
     * width plus 8. For example, label widths 20 and 40 give buttons 28 and 48 wide at x = 4 and x
     * = 34.
     */
    @Unique
    private void chatutility$createChatButtons() {
        this.chatutility$tabButtons.clear();
        this.chatutility$tabToButton.clear();
        this.chatutility$coordsButton = null;
        this.chatutility$configButton = null;

        // The button row is placed at method_46427() - 17 and clamped to at least 2; a value of
        // 300 gives 283, a value of 10 gives 2.
        int y = Math.max(2, this.field_2382.method_46427() - 17);
        int x = 4;
        int buttonHeight = 14;

        for (ChatTab tab : ChatTab.values()) {
            class_2561 label = chatutility$tabLabel(tab);
            int width = Math.max(28, this.field_22793.method_27525(label) + 8);
            ChatHudStyleButton button = new ChatHudStyleButton(x, y, width, buttonHeight, label, ignored -> chatutility$selectTab(tab));
            this.chatutility$tabButtons.add(this.method_37063(button));
            this.chatutility$tabToButton.put(tab, button);
            x += width + 2;
        }

        // Both are right-aligned: with field_22789 of 400 and both labels within their 52 and 44
        // minimums, coords starts at 400 - 4 - 52 = 344 and config at 344 - 3 - 44 = 297.
        int coordsWidth = Math.max(52, this.field_22793.method_27525(chatutility$tr("chatutility.button.coords", "XYZ")) + 10);
        int configWidth = Math.max(44, this.field_22793.method_27525(chatutility$tr("chatutility.button.config", "GUI")) + 10);
        int rightPadding = 4;
        int coordsX = this.field_22789 - rightPadding - coordsWidth;
        int configX = coordsX - 3 - configWidth;

        this.chatutility$configButton = this.method_37063(new ChatHudStyleButton(configX, y, configWidth, buttonHeight,
                chatutility$tr("chatutility.button.config", "GUI"), ignored -> ChatUtilityClient.openConfig(this)));
        this.chatutility$coordsButton = this.method_37063(new ChatHudStyleButton(coordsX, y, coordsWidth, buttonHeight,
                chatutility$tr("chatutility.button.coords", "XYZ"), ignored -> chatutility$insertCoordinates()));

        // Buttons are created enabled, so the selected tab's button is disabled only once this
        // refresh runs.
        chatutility$refreshTabButtonState();
    }

    /**
     * Stores the new tab, refilters and calls method_1820 on the object from method_1743,
     * refreshes the tab buttons, then returns focus to field_2382 after the button click.
     */
    @Unique
    private void chatutility$selectTab(ChatTab tab) {
        if (this.field_22787 == null || this.field_22787.field_1705 == null) {
            return;
        }

        ChatUtilityState121.setSelectedTab(tab);
        ChatUtilityState121.applyVisibleFilter(this.field_22787.field_1705.method_1743());
        this.field_22787.field_1705.method_1743().method_1820();
        chatutility$refreshTabButtonState();
        chatutility$focusInputBox();
        chatutility$scheduleInputFocus();
    }

    @Unique
    private void chatutility$refreshTabButtonState() {
        // Every mapped tab is visited, and createChatButtons maps every ChatTab value, so only the
        // selected tab's button ends up with field_22763 false. Labels are set again on each pass.
        ChatTab selected = ChatUtilityState121.getSelectedTab();
        for (Map.Entry<ChatTab, ChatHudStyleButton> entry : this.chatutility$tabToButton.entrySet()) {
            ChatTab tab = entry.getKey();
            ChatHudStyleButton button = entry.getValue();
            // the selected tab's button is disabled
            button.field_22763 = tab != selected;
            button.method_25355(chatutility$tabLabel(tab));
        }
    }

    /**
     * Combines the tab's translationKey with the fixed string from chatutility$tabFallback.
     */
    @Unique
    private class_2561 chatutility$tabLabel(ChatTab tab) {
        return chatutility$tr(tab.translationKey(), chatutility$tabFallback(tab));
    }

    /**
     * The switch expression has no default, so a new ChatTab constant makes this method fail to
     * compile until it gets a fallback string.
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

    /**
     * Every label built in this mixin with both a key and a fallback string goes through this one
     * helper.
     */
    @Unique
    private class_2561 chatutility$tr(String key, String fallback) {
        return class_2561.method_48321(key, fallback);
    }

    /**
     * Does nothing if field_2382 is null or formatCurrentCoordinates returns a blank string;
     * otherwise the text is added through method_1867 and focus returns to field_2382.
     */
    @Unique
    private void chatutility$insertCoordinates() {
        if (this.field_2382 == null) {
            return;
        }
        String coords = ChatUtilityState121.formatCurrentCoordinates();
        if (coords.isBlank()) {
            return;
        }

        this.field_2382.method_1867(coords);
        chatutility$focusInputBox();
        chatutility$scheduleInputFocus();
    }

    /**
     * Bridge entry point for code outside the mixin: a null value is written as the empty string,
     * and a null field_2382 makes the call do nothing.
     */
    @Override
    public void chatutility$replaceInput(String value) {
        if (this.field_2382 == null) {
            return;
        }
        this.field_2382.method_1852(value == null ? "" : value);
    }

    /**
     * Returns null without asking ChatUtilityState121 when field_22787 or its field_1705 is
     * missing; callers treat null as no message under the cursor.
     */
    @Unique
    private class_303 chatutility$findMessageAt(double mouseX, double mouseY) {
        if (this.field_22787 == null || this.field_22787.field_1705 == null) {
            return null;
        }

        return ChatUtilityState121.findMessageAtCursor(mouseX, mouseY);
    }

    /**
     * Rebuilds the action list, preview and geometry in one pass and sets the open flag last. Copy
     * and pin are always added; a whitelist row follows for player messages with a non-blank
     * sender, and a DM row when dmTarget is non-blank. A menu therefore has two to four rows.
     */
    @Unique
    private void chatutility$openContextMenu(double mouseX, double mouseY, class_303 message) {
        this.chatutility$contextActions.clear();

        if (message == null) {
            this.chatutility$closeContextMenu();
            return;
        }

        // These values are read once when the menu opens. The copy and DM actions capture these
        // snapshots, while the pin action checks isPinned again when it runs.
        String messageText = ChatUtilityState121.messageText(message);
        String dmTarget = ChatUtilityState121.dmTargetFor(message);
        String sender = ChatUtilityState121.senderFor(message);
        boolean playerMessage = ChatUtilityState121.isPlayerMessage(message);
        boolean pinned = ChatUtilityState121.isPinned(message);
        boolean whitelisted = ChatUtilityState121.isSenderWhitelisted(sender);

        this.chatutility$contextPreviewLine = chatutility$truncateToWidth(messageText, chatutility$CONTEXT_MAX_PREVIEW_WIDTH);

        this.chatutility$contextActions.add(new ContextAction(
                class_2561.method_43471("chatutility.quick_action.copy"),
                () -> chatutility$copyText(messageText)
        ));

        // The label reflects the pinned state at open time, but the action re-reads isPinned, so
        // it toggles from the current state.
        this.chatutility$contextActions.add(new ContextAction(
                class_2561.method_43471(pinned ? "chatutility.quick_action.unpin" : "chatutility.quick_action.pin"),
                () -> {
                    if (ChatUtilityState121.isPinned(message)) {
                        ChatUtilityState121.unpinMessage(message);
                    } else {
                        ChatUtilityState121.pinMessage(message);
                    }
                    chatutility$refreshChatFilter();
                }
        ));

        // The label's add or remove wording uses the whitelist state read at open time; the action
        // itself calls toggleWhitelistForMessage.
        if (playerMessage && sender != null && !sender.isBlank()) {
            this.chatutility$contextActions.add(new ContextAction(
                    class_2561.method_43471(whitelisted ? "chatutility.quick_action.whitelist_remove" : "chatutility.quick_action.whitelist_add"),
                    () -> {
                        ChatUtilityState121.toggleWhitelistForMessage(message);
                        chatutility$refreshChatFilter();
                    }
            ));
        }

        if (dmTarget != null && !dmTarget.isBlank()) {
            this.chatutility$contextActions.add(new ContextAction(
                    class_2561.method_43469("chatutility.quick_action.dm", dmTarget),
                    () -> chatutility$prefillDm(dmTarget)
            ));
        }

        // Width is the widest label or preview plus 8, but at least 84: labels up to 60 and a
        // preview of 120 give 128.
        int widest = 0;
        for (ContextAction action : this.chatutility$contextActions) {
            widest = Math.max(widest, this.field_22793.method_27525(action.label()));
        }

        if (!this.chatutility$contextPreviewLine.isBlank()) {
            widest = Math.max(widest, this.field_22793.method_1727(this.chatutility$contextPreviewLine));
        }

        this.chatutility$contextRowHeight = Math.max(this.field_22793.field_2000 + 2, 11);
        this.chatutility$contextMenuWidth = Math.max(chatutility$CONTEXT_MIN_WIDTH, widest + 8);

        // Height is 8 for padding, plus the preview block (field_2000 + 4, or 0), plus one row per
        // action. With field_2000 of 9, a preview and three actions: 8 + 13 + 3 * 11 = 54.
        int previewHeight = this.chatutility$contextPreviewLine.isBlank() ? 0 : this.field_22793.field_2000 + 4;
        this.chatutility$contextMenuHeight = 8 + previewHeight + this.chatutility$contextActions.size() * this.chatutility$contextRowHeight;

        // keep the menu inside the screen bounds
        int x = (int) Math.round(mouseX) + 2;
        int y = (int) Math.round(mouseY) + 2;
        // The menu starts 2 pixels right of and below the cursor and is bounded to 2..max on each
        // axis; max is floored at 2, so a menu larger than the screen sits at 2, 2. With
        // field_22789 of 400, width 128 and cursor x 350, x is 352 and is bounded to 400 - 128 - 2
        // = 270.
        int maxX = Math.max(2, this.field_22789 - this.chatutility$contextMenuWidth - 2);
        int maxY = Math.max(2, this.field_22790 - this.chatutility$contextMenuHeight - 2);
        this.chatutility$contextMenuX = class_3532.method_15340(x, 2, maxX);
        this.chatutility$contextMenuY = class_3532.method_15340(y, 2, maxY);
        // The render loop and chatutility$contextActionAt both count rows from this value.
        this.chatutility$contextActionsTop = this.chatutility$contextMenuY + chatutility$CONTEXT_PADDING + previewHeight;
        // Set only after every geometry field has its value.
        this.chatutility$contextMenuOpen = true;
    }

    /**
     * Clears the actions and preview as well as the flag. The geometry fields keep their old
     * values, but every reader checks the flag first.
     */
    @Unique
    private void chatutility$closeContextMenu() {
        this.chatutility$contextMenuOpen = false;
        this.chatutility$contextActions.clear();
        this.chatutility$contextPreviewLine = "";
    }

    /**
     * The rectangle is half-open: the left and top edges count as inside, the right and bottom
     * edges do not.
     */
    @Unique
    private boolean chatutility$isInsideContextMenu(double mouseX, double mouseY) {
        if (!this.chatutility$contextMenuOpen) {
            return false;
        }

        return mouseX >= this.chatutility$contextMenuX
                && mouseX < this.chatutility$contextMenuX + this.chatutility$contextMenuWidth
                && mouseY >= this.chatutility$contextMenuY
                && mouseY < this.chatutility$contextMenuY + this.chatutility$contextMenuHeight;
    }

    /**
     * Returns -1 unless the cursor is over an action row. The row-height check avoids dividing by
     * zero before any menu has opened. With chatutility$contextActionsTop at 100 and rows of 11, y
     * = 123 gives 23 / 11 = 2, the third action. A y above 100 is negative, and the bottom padding
     * gives an index past the list; both return -1.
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
     * The copy action passes the text captured when the menu opened; null becomes the empty
     * string.
     */
    @Unique
    private void chatutility$copyText(String value) {
        if (this.field_22787 == null || this.field_22787.field_1774 == null) {
            return;
        }

        this.field_22787.field_1774.method_1455(value == null ? "" : value);
    }

    /**
     * Replaces the whole input with "/msg ", the target and a trailing space, so the message can
     * be typed straight after it.
     */
    @Unique
    private void chatutility$prefillDm(String target) {
        if (this.field_2382 == null || target == null || target.isBlank()) {
            return;
        }

        this.field_2382.method_1852("/msg " + target + " ");
        chatutility$focusInputBox();
        chatutility$scheduleInputFocus();
    }

    /**
     * Each path that changes the input or follows a button press in this mixin ends here.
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

    /**
     * Delegates straight to chatutility$focusInputBox.
     */
    @Unique
    private void chatutility$scheduleInputFocus() {
        chatutility$focusInputBox();
    }

    /**
     * Applies the same refilter and method_1820 calls as chatutility$selectTab, here after a pin
     * or whitelist change.
     */
    @Unique
    private void chatutility$refreshChatFilter() {
        if (this.field_22787 == null || this.field_22787.field_1705 == null) {
            return;
        }

        ChatUtilityState121.applyVisibleFilter(this.field_22787.field_1705.method_1743());
        this.field_22787.field_1705.method_1743().method_1820();
    }

    /**
     * Newlines become spaces and the ends are trimmed; blank text returns "", which hides the
     * preview. Longer text loses one trailing character at a time until it fits maxWidth minus the
     * width of "...", then gets "..." appended. If "..." were 9 wide, a 260 limit would leave 251
     * for text.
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

        // Reached when even one character is wider than the space left, so only the ellipsis is
        // returned.
        if (trimmed.isEmpty()) {
            return ellipsis;
        }

        return trimmed + ellipsis;
    }

    /**
     * Pairs a row label with the Runnable that a left click on that row runs; both are fixed at
     * construction.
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
