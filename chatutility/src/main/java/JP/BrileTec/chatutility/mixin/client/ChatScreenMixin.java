/*
 * Adds a row of tab buttons above the chat input, coordinate and config buttons at the right, and
 * a right-click context menu for chat messages to the chat screen. After vanilla init, the buttons
 * are rebuilt, the selected tab's visible filter is applied to the chat, and any pending input
 * from ChatUtilityState121 is put in the box. Mouse and key hooks are injected for both the
 * event-object and the raw-argument signatures, and each pair feeds one shared handler. The menu's
 * geometry fields are computed once when it opens and then read by both click hit-testing and the
 * render hook, so the two stay in step.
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

import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen implements ChatScreenBridge {
	/**
	 * Context menu layout in pixels and ARGB colours. Padding is the inset from the menu edge to
	 * its text, and the preview width caps how wide the message preview line may be.
	 */
	@Unique private static final int CONTEXT_PADDING = 4;
	@Unique private static final int CONTEXT_MIN_WIDTH = 84;
	@Unique private static final int CONTEXT_TEXT_COLOR = 0xFFF0F0F0;
	@Unique private static final int CONTEXT_HOVER_COLOR = 0x30FFFFFF;
	@Unique private static final int CONTEXT_PREVIEW_COLOR = 0xFFBFBFBF;
	@Unique private static final int CONTEXT_SEPARATOR_COLOR = 0x50FFFFFF;
	@Unique private static final int CONTEXT_MAX_PREVIEW_WIDTH = 260;

	/**
	 * Shadowed input box of the chat screen. It can be null before init runs, which is why the
	 * methods here check it.
	 */
	@Shadow protected EditBox input;

	/**
	 * Tab buttons in left-to-right order, plus a map that lets the tab state refresh find each
	 * tab's button. Both are cleared and refilled on every init.
	 */
	@Unique private final List<ChatHudStyleButton> chatutility$tabButtons = new ArrayList<>();
	@Unique private final Map<ChatTab, ChatHudStyleButton> chatutility$tabToButton = new EnumMap<>(ChatTab.class);
	@Unique private ChatHudStyleButton chatutility$coordsButton;
	@Unique private ChatHudStyleButton chatutility$configButton;

	/**
	 * Index in this list equals the menu row index, so contextActionAt's result can index it
	 * directly. The geometry fields below are meaningful only while contextMenuOpen is true.
	 */
	@Unique private final List<ContextAction> chatutility$contextActions = new ArrayList<>();
	@Unique private boolean chatutility$contextMenuOpen;
	@Unique private int chatutility$contextMenuX;
	@Unique private int chatutility$contextMenuY;
	@Unique private int chatutility$contextMenuWidth;
	@Unique private int chatutility$contextMenuHeight;
	@Unique private int chatutility$contextRowHeight;
	@Unique private int chatutility$contextActionsTop;
	/**
	 * An empty string means the menu has no preview row, and the open step then also gives it no
	 * preview height.
	 */
	@Unique private String chatutility$contextPreviewLine = "";

	protected ChatScreenMixin(Component title) {
		super(title);
	}

	/**
	 * Runs at TAIL so the input box already exists and its Y position can place the button row.
	 * Any menu left from an earlier init is closed first.
	 */
	@Inject(method = "init", at = @At("TAIL"))
	private void chatutility$afterInit(CallbackInfo ci) {
		if (this.minecraft == null || this.minecraft.gui == null || this.input == null) {
			return;
		}

		this.chatutility$closeContextMenu();

		this.chatutility$createChatButtons();
		ChatUtilityState121.applyVisibleFilter(this.minecraft.gui.getChat());

		// Consuming the pending text means it fills only the next chat screen that is opened, not
		// every later one.
		String pending = ChatUtilityState121.consumePendingChatInput();
		if (pending != null) {
			this.input.setValue(pending);
		}

		this.chatutility$scheduleInputFocus();
	}

	/**
	 * Lists both the intermediary and the named descriptor with require = 0 and remap = false, so
	 * whichever one exists at runtime is hooked and a missing one is skipped without error.
	 */
	@Inject(
		method = {
			"method_25402(Lnet/minecraft/class_11909;Z)Z",
			"mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z"
		},
		at = @At("HEAD"),
		cancellable = true,
		require = 0,
		remap = false
	)
	private void chatutility$handleChatContextMenu(MouseButtonEvent click, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
		this.chatutility$handleChatContextMenuAt(click.x(), click.y(), click.button(), cir);
	}

	/**
	 * Same hook for the older (double, double, int) mouseClicked signature.
	 */
	@Inject(
		method = {
			"method_25402(DDI)Z",
			"mouseClicked(DDI)Z"
		},
		at = @At("HEAD"),
		cancellable = true,
		require = 0,
		remap = false
	)
	private void chatutility$handleChatContextMenuLegacy(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		this.chatutility$handleChatContextMenuAt(mouseX, mouseY, button, cir);
	}

	/**
	 * Setting the return value cancels vanilla mouseClicked with true, which consumes the click.
	 * While the menu is open, a left click on a row runs that action and closes the menu. A left
	 * click on the preview or padding is swallowed, and one outside closes the menu and falls
	 * through to vanilla. A right click on a message reopens the menu at the new spot, while any
	 * other button outside the menu just closes it.
	 */
	@Unique
	private void chatutility$handleChatContextMenuAt(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		if (this.chatutility$contextMenuOpen) {
			int hoveredAction = this.chatutility$contextActionAt(mouseX, mouseY);
			boolean insideMenu = this.chatutility$isInsideContextMenu(mouseX, mouseY);

			if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
				if (hoveredAction >= 0) {
					// The action is fetched before closeContextMenu clears the list. Closing first
					// would make this get fail.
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
			} else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
				GuiMessage messageAtCursor = this.chatutility$findMessageAt(mouseX, mouseY);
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

		// Reached when no menu was open or a click has just closed it. Only a right click on a
		// message opens a new menu, and every other click is left for vanilla.
		if (button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
			return;
		}

		GuiMessage message = this.chatutility$findMessageAt(mouseX, mouseY);
		if (message == null) {
			return;
		}

		this.chatutility$openContextMenu(mouseX, mouseY, message);
		cir.setReturnValue(true);
	}

	@Inject(
		method = {
			"method_25404(Lnet/minecraft/class_11908;)Z",
			"keyPressed(Lnet/minecraft/client/input/KeyEvent;)Z"
		},
		at = @At("HEAD"),
		cancellable = true,
		require = 0,
		remap = false
	)
	private void chatutility$closeContextMenuOnEscape(KeyEvent input, CallbackInfoReturnable<Boolean> cir) {
		this.chatutility$closeContextMenuOnEscapeKey(input.key(), cir);
	}

	@Inject(
		method = {
			"method_25404(III)Z",
			"keyPressed(III)Z"
		},
		at = @At("HEAD"),
		cancellable = true,
		require = 0,
		remap = false
	)
	private void chatutility$closeContextMenuOnEscapeLegacy(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		this.chatutility$closeContextMenuOnEscapeKey(keyCode, cir);
	}

	/**
	 * Escape is swallowed only while the menu is open. The first press closes the menu, and a
	 * later press reaches vanilla and closes the chat screen.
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
	 * Drawn at TAIL so the menu sits above the chat and the widgets. It draws nothing when there
	 * are no actions.
	 */
	@Inject(method = "render", at = @At("TAIL"))
	private void chatutility$renderContextMenu(GuiGraphics drawContext, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		if (!this.chatutility$contextMenuOpen || this.chatutility$contextActions.isEmpty()) {
			return;
		}

		TooltipRenderUtil.renderTooltipBackground(drawContext, this.chatutility$contextMenuX, this.chatutility$contextMenuY,
			this.chatutility$contextMenuWidth, this.chatutility$contextMenuHeight, null);

		int hovered = this.chatutility$contextActionAt(mouseX, mouseY);
		// Centres text in each row. With a row height of 11 and a line height of 9, the offset is
		// (11 - 9) / 2 = 1.
		int textOffsetY = Math.max(0, (this.chatutility$contextRowHeight - this.font.lineHeight) / 2);

		if (!this.chatutility$contextPreviewLine.isBlank()) {
			drawContext.drawString(this.font, this.chatutility$contextPreviewLine, this.chatutility$contextMenuX + CONTEXT_PADDING,
				this.chatutility$contextMenuY + CONTEXT_PADDING, CONTEXT_PREVIEW_COLOR);
			// The separator sits 2 px above the first action row, inside the lineHeight + 4 gap
			// reserved for the preview.
			int separatorY = this.chatutility$contextActionsTop - 2;
			drawContext.fill(this.chatutility$contextMenuX + 2, separatorY,
				this.chatutility$contextMenuX + this.chatutility$contextMenuWidth - 2, separatorY + 1, CONTEXT_SEPARATOR_COLOR);
		}

		for (int i = 0; i < this.chatutility$contextActions.size(); i++) {
			// Row i starts at actionsTop + i * rowHeight. This mirrors the division in
			// contextActionAt, so the highlighted row is the one a click would run.
			int rowTop = this.chatutility$contextActionsTop + i * this.chatutility$contextRowHeight;
			if (i == hovered) {
				drawContext.fill(this.chatutility$contextMenuX + 2, rowTop,
					this.chatutility$contextMenuX + this.chatutility$contextMenuWidth - 2, rowTop + this.chatutility$contextRowHeight, CONTEXT_HOVER_COLOR);
			}

			drawContext.drawString(this.font, this.chatutility$contextActions.get(i).label(),
				this.chatutility$contextMenuX + CONTEXT_PADDING, rowTop + textOffsetY, CONTEXT_TEXT_COLOR);
		}
	}

	/**
	 * Builds one button row 17 px above the input box, never higher than y = 2. Tabs run from x =
	 * 4 with 2 px gaps, each max(28, text + 8) wide. The coordinate button is right-aligned with 4
	 * px padding, and the config button sits 3 px to its left. On a 320 px screen with widths 52
	 * and 44, coordsX = 320 - 4 - 52 = 264 and configX = 264 - 3 - 44 = 217.
	 */
	@Unique
	private void chatutility$createChatButtons() {
		this.chatutility$tabButtons.clear();
		this.chatutility$tabToButton.clear();
		this.chatutility$coordsButton = null;
		this.chatutility$configButton = null;

		int y = Math.max(2, this.input.getY() - 17);
		int x = 4;
		int buttonHeight = 14;

		for (ChatTab tab : ChatTab.values()) {
			Component label = this.chatutility$tabLabel(tab);
			int width = Math.max(28, this.font.width(label) + 8);
			ChatHudStyleButton button = new ChatHudStyleButton(x, y, width, buttonHeight, label,
				ignored -> this.chatutility$selectTab(tab));
			// addRenderableWidget returns the same button, so the list and the map hold the same
			// instance.
			this.chatutility$tabButtons.add(this.addRenderableWidget(button));
			this.chatutility$tabToButton.put(tab, button);
			x += width + 2;
		}

		int coordsWidth = Math.max(52, this.font.width(this.chatutility$tr("chatutility.button.coords", "XYZ")) + 10);
		int configWidth = Math.max(44, this.font.width(this.chatutility$tr("chatutility.button.config", "GUI")) + 10);
		int rightPadding = 4;
		int coordsX = this.width - rightPadding - coordsWidth;
		int configX = coordsX - 3 - configWidth;

		this.chatutility$configButton = this.addRenderableWidget(new ChatHudStyleButton(configX, y, configWidth, buttonHeight,
			this.chatutility$tr("chatutility.button.config", "GUI"),
			ignored -> ChatUtilityClient.openConfig(this)));
		this.chatutility$coordsButton = this.addRenderableWidget(new ChatHudStyleButton(coordsX, y, coordsWidth, buttonHeight,
			this.chatutility$tr("chatutility.button.coords", "XYZ"),
			ignored -> this.chatutility$insertCoordinates()));

		this.chatutility$refreshTabButtonState();
	}

	/**
	 * Stores the tab globally, reapplies the chat filter for it and resets the chat scroll. It
	 * then puts focus back on the input, which clicking the button took away.
	 */
	@Unique
	private void chatutility$selectTab(ChatTab tab) {
		if (this.minecraft == null || this.minecraft.gui == null) {
			return;
		}
		ChatUtilityState121.setSelectedTab(tab);
		ChatUtilityState121.applyVisibleFilter(this.minecraft.gui.getChat());
		this.minecraft.gui.getChat().resetChatScroll();
		this.chatutility$refreshTabButtonState();
		this.chatutility$focusInputBox();
		this.chatutility$scheduleInputFocus();
	}

	/**
	 * The selected tab's button is made inactive to mark it as current, and every label is rebuilt
	 * from its translation key.
	 */
	@Unique
	private void chatutility$refreshTabButtonState() {
		ChatTab selected = ChatUtilityState121.getSelectedTab();
		for (Map.Entry<ChatTab, ChatHudStyleButton> entry : this.chatutility$tabToButton.entrySet()) {
			ChatTab tab = entry.getKey();
			ChatHudStyleButton button = entry.getValue();
			button.active = tab != selected;
			button.setMessage(this.chatutility$tabLabel(tab));
		}
	}

	@Unique
	private Component chatutility$tabLabel(ChatTab tab) {
		return this.chatutility$tr(tab.translationKey(), this.chatutility$tabFallback(tab));
	}

	/**
	 * Japanese fallback labels used when a tab's translation key has no translation. The switch
	 * covers each ChatTab constant.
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
	 * translatableWithFallback shows the fallback text when the key has no translation in the
	 * current language.
	 */
	@Unique
	private Component chatutility$tr(String key, String fallback) {
		return Component.translatableWithFallback(key, fallback);
	}

	/**
	 * Inserts the formatted coordinates at the cursor. Nothing is inserted when
	 * ChatUtilityState121 returns a blank string.
	 */
	@Unique
	private void chatutility$insertCoordinates() {
		if (this.input == null) {
			return;
		}

		String coords = ChatUtilityState121.formatCurrentCoordinates();
		if (coords.isBlank()) {
			return;
		}

		this.input.insertText(coords);
		this.chatutility$focusInputBox();
		this.chatutility$scheduleInputFocus();
	}

	/**
	 * Bridge method that lets other code replace the whole input text. Null becomes an empty
	 * string.
	 */
	@Override
	public void chatutility$replaceInput(String value) {
		if (this.input == null) {
			return;
		}
		this.input.setValue(value == null ? "" : value);
	}

	/**
	 * Hit-testing is done by ChatUtilityState121. This returns null when there is no client or
	 * GUI.
	 */
	@Unique
	private GuiMessage chatutility$findMessageAt(double mouseX, double mouseY) {
		if (this.minecraft == null || this.minecraft.gui == null) {
			return null;
		}

		return ChatUtilityState121.findMessageAtCursor(mouseX, mouseY);
	}

	/**
	 * Rebuilds the actions from scratch. Copy and pin/unpin are always added, a whitelist toggle
	 * only for player messages with a non-blank sender, and a DM entry only with a non-blank
	 * target. Labels reflect the state at open time, and then the size and position are computed.
	 */
	@Unique
	private void chatutility$openContextMenu(double mouseX, double mouseY, GuiMessage message) {
		this.chatutility$contextActions.clear();
		if (message == null) {
			this.chatutility$closeContextMenu();
			return;
		}

		String messageText = ChatUtilityState121.messageText(message);
		String dmTarget = ChatUtilityState121.dmTargetFor(message);
		String sender = ChatUtilityState121.senderFor(message);
		boolean playerMessage = ChatUtilityState121.isPlayerMessage(message);
		boolean pinned = ChatUtilityState121.isPinned(message);
		boolean whitelisted = ChatUtilityState121.isSenderWhitelisted(sender);

		this.chatutility$contextPreviewLine = this.chatutility$truncateToWidth(messageText, CONTEXT_MAX_PREVIEW_WIDTH);
		this.chatutility$contextActions.add(new ContextAction(
			Component.translatable("chatutility.quick_action.copy"),
			() -> this.chatutility$copyText(messageText)));
		this.chatutility$contextActions.add(new ContextAction(
			Component.translatable(pinned ? "chatutility.quick_action.unpin" : "chatutility.quick_action.pin"),
			() -> {
				// Pinned state is checked again when the action runs rather than using the
				// captured flag, so the toggle acts on the current state.
				if (ChatUtilityState121.isPinned(message)) {
					ChatUtilityState121.unpinMessage(message);
				} else {
					ChatUtilityState121.pinMessage(message);
				}
				this.chatutility$refreshChatFilter();
			}));

		if (playerMessage && sender != null && !sender.isBlank()) {
			this.chatutility$contextActions.add(new ContextAction(
				Component.translatable(whitelisted ? "chatutility.quick_action.whitelist_remove" : "chatutility.quick_action.whitelist_add"),
				() -> {
					ChatUtilityState121.toggleWhitelistForMessage(message);
					this.chatutility$refreshChatFilter();
				}));
		}

		if (dmTarget != null && !dmTarget.isBlank()) {
			this.chatutility$contextActions.add(new ContextAction(
				Component.translatable("chatutility.quick_action.dm", dmTarget),
				() -> this.chatutility$prefillDm(dmTarget)));
		}

		int widest = 0;
		for (ContextAction action : this.chatutility$contextActions) {
			widest = Math.max(widest, this.font.width(action.label()));
		}

		if (!this.chatutility$contextPreviewLine.isBlank()) {
			widest = Math.max(widest, this.font.width(this.chatutility$contextPreviewLine));
		}

		// Rows are at least 11 px tall. Height is 2 * padding + preview + rows * rowHeight. With
		// line height 9, a preview and three actions, that gives 8 + 13 + 33 = 54.
		int rowHeight = this.font.lineHeight + 2;
		this.chatutility$contextRowHeight = Math.max(rowHeight, 11);
		this.chatutility$contextMenuWidth = Math.max(CONTEXT_MIN_WIDTH, widest + (CONTEXT_PADDING * 2));
		int previewHeight = this.chatutility$contextPreviewLine.isBlank() ? 0 : (this.font.lineHeight + 4);
		this.chatutility$contextMenuHeight = (CONTEXT_PADDING * 2) + previewHeight + (this.chatutility$contextActions.size() * this.chatutility$contextRowHeight);

		// The menu opens 2 px right of and below the cursor, then is clamped to stay 2 px inside
		// the screen. maxX and maxY are at least 2, so a menu larger than the screen is pinned to
		// the top-left edge.
		int x = (int)Math.round(mouseX) + 2;
		int y = (int)Math.round(mouseY) + 2;
		int maxX = Math.max(2, this.width - this.chatutility$contextMenuWidth - 2);
		int maxY = Math.max(2, this.height - this.chatutility$contextMenuHeight - 2);
		this.chatutility$contextMenuX = Mth.clamp(x, 2, maxX);
		this.chatutility$contextMenuY = Mth.clamp(y, 2, maxY);
		// Start of the first action row, below the top padding and the preview. Both render and
		// contextActionAt use it.
		this.chatutility$contextActionsTop = this.chatutility$contextMenuY + CONTEXT_PADDING + previewHeight;
		this.chatutility$contextMenuOpen = true;
	}

	/**
	 * Only the flag, the actions and the preview are reset. The geometry fields keep old values,
	 * but every reader checks the flag first.
	 */
	@Unique
	private void chatutility$closeContextMenu() {
		this.chatutility$contextMenuOpen = false;
		this.chatutility$contextActions.clear();
		this.chatutility$contextPreviewLine = "";
	}

	/**
	 * Half-open rectangle, so the right and bottom edges are outside the menu.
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
	 * Returns the row under the cursor or -1 for outside, the preview area or the bottom padding.
	 * With actionsTop 100, row height 11 and mouseY 123.4, floor gives 123, relative is 23 and the
	 * index is 2.
	 */
	@Unique
	private int chatutility$contextActionAt(double mouseX, double mouseY) {
		if (!this.chatutility$isInsideContextMenu(mouseX, mouseY) || this.chatutility$contextRowHeight <= 0) {
			return -1;
		}

		int relativeY = Mth.floor(mouseY) - this.chatutility$contextActionsTop;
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
	 * Copies the message text to the system clipboard, using an empty string for null. It does
	 * nothing when the keyboard handler is not available.
	 */
	@Unique
	private void chatutility$copyText(String value) {
		if (this.minecraft == null || this.minecraft.keyboardHandler == null) {
			return;
		}

		this.minecraft.keyboardHandler.setClipboard(value == null ? "" : value);
	}

	/**
	 * Replaces the whole input with "/msg target " and a trailing space, so the message body can
	 * be typed straight after.
	 */
	@Unique
	private void chatutility$prefillDm(String target) {
		if (this.input == null || target == null || target.isBlank()) {
			return;
		}

		this.input.setValue("/msg " + target + " ");
		this.chatutility$focusInputBox();
		this.chatutility$scheduleInputFocus();
	}

	@Unique
	private void chatutility$focusInputBox() {
		if (this.input == null) {
			return;
		}

		this.setInitialFocus(this.input);
		this.setFocused(this.input);
		this.input.setFocused(true);
	}

	/**
	 * Focuses at once by calling focusInputBox.
	 */
	@Unique
	private void chatutility$scheduleInputFocus() {
		this.chatutility$focusInputBox();
	}

	/**
	 * Used after pin or whitelist changes, which can change which messages the selected tab shows.
	 */
	@Unique
	private void chatutility$refreshChatFilter() {
		if (this.minecraft == null || this.minecraft.gui == null) {
			return;
		}

		ChatUtilityState121.applyVisibleFilter(this.minecraft.gui.getChat());
		this.minecraft.gui.getChat().resetChatScroll();
	}

	/**
	 * Newlines become spaces and the text is trimmed. If it still does not fit, characters are
	 * dropped from the end until it fits maxWidth minus the ellipsis width. If every character is
	 * dropped, only "..." is returned.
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

		if (this.font.width(normalized) <= maxWidth) {
			return normalized;
		}

		String ellipsis = "...";
		int targetWidth = Math.max(0, maxWidth - this.font.width(ellipsis));
		String trimmed = normalized;
		while (!trimmed.isEmpty() && this.font.width(trimmed) > targetWidth) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}

		if (trimmed.isEmpty()) {
			return ellipsis;
		}

		return trimmed + ellipsis;
	}

	/**
	 * One menu row, made of its label and the Runnable run when that row is left-clicked.
	 */
	private record ContextAction(Component label, Runnable action) {
		private void run() {
			this.action.run();
		}
	}
}
