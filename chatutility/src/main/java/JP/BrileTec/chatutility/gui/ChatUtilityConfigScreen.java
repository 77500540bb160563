/*
 * Builds the chat utility's settings screen on the simple GUI framework, where every control edits
 * a private draft copy of the saved config instead of the config itself. The draft is loaded from
 * the current config when the screen opens and is converted and saved only when the apply callback
 * runs, which then re-filters the visible chat. The words tab keeps a list of custom marker words
 * through a text field, an add button and a fixed pool of row entries whose visibility follows the
 * draft's list size. Adding or removing a word rebuilds the open screen's widgets so that the rows
 * match the list again.
 */
package JP.BrileTec.chatutility.gui;

import JP.BrileTec.chatutility.ChatUtilityKeyBindings;
import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.state.ChatUtilityState121;
import JP.BrileTec.chatutility.util.ChatGuiCompat;
import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;
import JP.BrileTec.simpleguiapi.client.SimpleGuiMinecraftCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// Mod Menu側の標準設定画面。
// 設定保存/復元/各タブの構成をSimpleGuiApiの形式に適合させる。
public final class ChatUtilityConfigScreen extends SimpleGuiConfigScreen {
    /**
     * Most custom marker words the draft will hold; the add path, sanitizing and loading all stop
     * at this count.
     */
    private static final int CUSTOM_MARKER_LIMIT = 64;
    /**
     * Number of display/delete row pairs created up front; it equals the word limit so that every
     * stored word can have a row, and rows past the current list size report themselves hidden.
     */
    private static final int CUSTOM_MARKER_VISIBLE_ROWS = 64;

    // 設定画面を新規に開くときのエントリポイント。
    public ChatUtilityConfigScreen(Screen parent) { this(parent, EditableConfig.fromCurrent()); }

    // 編集用ドラフトを画面定義へ結線する内部コンストラクタ。
    private ChatUtilityConfigScreen(Screen parent, EditableConfig draft) { super(parent, createDefinition(draft), Component::translatable); }

    // SimpleGuiApi定義を組み立てる。
    // EditableConfigを各設定エントリのgetter/setterへ結線して、
    // 画面上の変更 -> draft更新 -> Apply時にConfig保存という一方向フローを作る。
    private static SimpleGuiDefinition createDefinition(EditableConfig draft) {
        // The first callback turns the draft into a sanitized config, hands it to the config
        // manager and re-filters the chat; the second resets only the draft; the third does
        // nothing.
        SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.of(() -> { ChatUtilityConfigManager.apply(draft.toConfig()); refreshChatFilter(); }, draft::resetDefaults, () -> {});
        SimpleGuiDefinition.Builder builder = SimpleGuiDefinition.builder("screen.chatutility.title")
                .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all")).addTab(SimpleGuiTab.of("general", "tab.chatutility.general"))
                .addTab(SimpleGuiTab.of("marker", "tab.chatutility.marker"))
                .addTab(SimpleGuiTab.of("words", "tab.chatutility.words"))
                .addControl(new SimpleGuiDefinition.TextFieldControl("words", "custom_marker_word_input", 9,
                        () -> Component.translatable("option.chatutility.custom_marker_word_input"),
                        () -> Component.translatable("option.chatutility.custom_marker_word_hint"),
                        () -> draft.customMarkerInput, value -> draft.customMarkerInput = value == null ? "" : value, 64, false))
                .addControl(new SimpleGuiDefinition.ButtonControl("words", "custom_marker_word_add", 3,
                        () -> Component.translatable("chatutility.button.add"), () -> { if (draft.addCustomMarkerWordFromInput()) refreshCurrentConfigScreen(); }))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("general", "option.chatutility.timestamp", () -> draft.timestampEnabled, value -> draft.timestampEnabled = value))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("general", "option.chatutility.spam_compaction", () -> draft.spamCompactionEnabled, value -> draft.spamCompactionEnabled = value))
                .addEntry(new SimpleGuiDefinition.KeyBindSetting("general", "key.chatutility.open_gui", ChatUtilityKeyBindings.OPEN_GUI))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("general", "option.chatutility.coordinate_decimal", () -> draft.coordinateDecimalEnabled, value -> draft.coordinateDecimalEnabled = value))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("marker", "option.chatutility.own_name_marker", () -> draft.ownNameMarkerEnabled, value -> draft.ownNameMarkerEnabled = value))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("marker", "option.chatutility.own_name_notification", () -> draft.ownNameNotificationEnabled, value -> draft.ownNameNotificationEnabled = value))
                .addEntry(new SimpleGuiDefinition.ColorSetting("marker", "option.chatutility.own_name_marker_color", () -> draft.ownNameMarkerColor, value -> draft.ownNameMarkerColor = value, true))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("marker", "option.chatutility.custom_marker", () -> draft.customMarkerEnabled, value -> draft.customMarkerEnabled = value))
                .addEntry(new SimpleGuiDefinition.BooleanSetting("marker", "option.chatutility.custom_marker_notification", () -> draft.customMarkerNotificationEnabled, value -> draft.customMarkerNotificationEnabled = value))
                .addEntry(new SimpleGuiDefinition.ColorSetting("marker", "option.chatutility.custom_marker_color", () -> draft.customMarkerColor, value -> draft.customMarkerColor = value, true));
        // With three stored words, rows 0 to 2 are visible and rows 3 to 63 stay hidden until
        // words are added.
        for (int i = 0; i < CUSTOM_MARKER_VISIBLE_ROWS; i++) {
            builder.addEntry(new MarkerWordDisplayEntry(draft, i));
            builder.addEntry(new MarkerWordDeleteEntry(draft, i));
        }
        return builder.callbacks(callbacks).build();
    }

    // 設定変更後に即時反映するため表示中のチャットへフィルタを再適用する。
    private static void refreshChatFilter() { Minecraft client = Minecraft.getInstance(); if (client == null || client.gui == null) return; ChatUtilityState121.applyVisibleFilter(ChatGuiCompat.getChat(client)); }

    // マーカー語句一覧の増減時にウィンドウ表示を更新する。
    // 現在の GUI が `ChatUtilityConfigScreen` でない場合もあるため、安全にreturnする。
    private static void refreshCurrentConfigScreen() {
        Minecraft client = Minecraft.getInstance();
        // The button and delete handlers can run while another screen is showing, so the rebuild
        // happens only when the current screen is this class.
        if (client == null || !(SimpleGuiMinecraftCompat.currentScreen(client) instanceof ChatUtilityConfigScreen current)) return;
        // Rebuilding lets the word rows check their visibility again after the list has changed
        // size.
        current.rebuildWidgets();
    }

    // 登録済みマーカー語句を1行表示するエントリ。
    private static final class MarkerWordDisplayEntry extends SimpleGuiDefinition.SettingEntry {
        private final EditableConfig draft;
        /**
         * Fixed row position in the draft's word list; after a deletion, later words shift down,
         * so this row then shows the next word.
         */
        private final int index;

        private MarkerWordDisplayEntry(EditableConfig draft, int index) { super("words", "option.chatutility.custom_marker_registered", 9); this.draft = draft; this.index = index; }

        @Override
        public boolean isVisible() { return this.draft.hasMarkerWordAt(this.index); }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return Component.literal(this.draft.markerWordAt(this.index));
        }

        @Override
        public void increment(boolean largeStep) { }

        @Override
        public void decrement(boolean largeStep) { }
    }

    // 登録済みマーカー語句を削除するボタン行。
    private static final class MarkerWordDeleteEntry extends SimpleGuiDefinition.SettingEntry {
        private final EditableConfig draft;
        private final int index;

        private MarkerWordDeleteEntry(EditableConfig draft, int index) { super("words", "option.chatutility.custom_marker_delete", 3); this.draft = draft; this.index = index; }

        @Override
        public boolean isVisible() { return this.draft.hasMarkerWordAt(this.index); }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return tr.tr("chatutility.value.delete");
        }

        @Override
        public void increment(boolean largeStep) {
            // Out-of-range indexes are ignored by the draft, so a stale click does nothing.
            this.draft.removeCustomMarkerWordAt(this.index);
            refreshCurrentConfigScreen();
        }

        @Override
        public void decrement(boolean largeStep) { increment(largeStep); }

        @Override
        public int valueColor() { return 0xFFFF9E9E; }
    }

    // 実際にGUIで編集されるドラフト設定。
    // 実際の保存先であるChatUtilityConfigとは別インスタンスで管理する。
    private static final class EditableConfig {
        private boolean timestampEnabled;
        private boolean spamCompactionEnabled;
        private boolean ownNameNotificationEnabled;
        private boolean customMarkerNotificationEnabled;
        private boolean ownNameMarkerEnabled;
        private int ownNameMarkerColor;
        private boolean customMarkerEnabled;
        /**
         * Pending text of the add field; it is not part of the saved config and is cleared on each
         * add attempt and on reset.
         */
        private String customMarkerInput = "";
        /**
         * Kept normalized, without blanks or duplicates, and no longer than the word limit.
         */
        private List<String> customMarkerWords = new ArrayList<>();
        private int customMarkerColor;
        private boolean coordinateDecimalEnabled;
        private List<String> whitelistPlayers = new ArrayList<>();

        // 現在保存済み設定のスナップショットを作成する。
        static EditableConfig fromCurrent() {
            ChatUtilityConfig c = ChatUtilityConfigManager.get();
            EditableConfig e = new EditableConfig();
            e.timestampEnabled = c.timestampEnabled; e.spamCompactionEnabled = c.spamCompactionEnabled;
            e.ownNameNotificationEnabled = c.ownNameNotificationEnabled;
            e.customMarkerNotificationEnabled = c.customMarkerNotificationEnabled;
            e.ownNameMarkerEnabled = c.ownNameMarkerEnabled;
            e.ownNameMarkerColor = c.ownNameMarkerColor; e.customMarkerEnabled = c.customMarkerEnabled;
            // A saved list with null, blank or duplicate entries is cleaned here before the screen
            // shows it.
            e.customMarkerWords = sanitizeCustomMarkerWords(c.customMarkerWords);
            // Falls back to the single legacy word when the list is empty; for example, a null
            // list with the word " Hello " gives ["hello"].
            if (e.customMarkerWords.isEmpty()) {
                String legacy = normalizeCustomMarkerWord(c.customMarkerWord);
                if (!legacy.isBlank()) e.customMarkerWords.add(legacy);
            }
            e.customMarkerColor = c.customMarkerColor; e.coordinateDecimalEnabled = c.coordinateDecimalEnabled;
            // A null saved list becomes an empty one, so later copies and the UI never see null.
            e.whitelistPlayers = new ArrayList<>(c.whitelistPlayers == null ? List.of() : c.whitelistPlayers);
            return e;
        }

        // Resetボタン相当。
        // デフォルト設定のコピーを展開して、一気に既定値へ戻す。
        void resetDefaults() {
            ChatUtilityConfig d = ChatUtilityConfig.defaults();
            timestampEnabled = d.timestampEnabled; spamCompactionEnabled = d.spamCompactionEnabled;
            ownNameNotificationEnabled = d.ownNameNotificationEnabled;
            customMarkerNotificationEnabled = d.customMarkerNotificationEnabled;
            ownNameMarkerEnabled = d.ownNameMarkerEnabled; ownNameMarkerColor = d.ownNameMarkerColor;
            customMarkerEnabled = d.customMarkerEnabled; customMarkerInput = "";
            // Default words go through the same cleaning and legacy fallback as loaded ones.
            customMarkerWords = sanitizeCustomMarkerWords(d.customMarkerWords);
            if (customMarkerWords.isEmpty()) {
                String legacy = normalizeCustomMarkerWord(d.customMarkerWord);
                if (!legacy.isBlank()) customMarkerWords.add(legacy);
            }
            customMarkerColor = d.customMarkerColor; coordinateDecimalEnabled = d.coordinateDecimalEnabled;
            whitelistPlayers = new ArrayList<>(d.whitelistPlayers);
        }

        // 編集ドラフトを実際に保存されるConfigオブジェクトへ変換する。
        // 正規化を通して不正値（null/空文字）による不整合を防ぐ。
        ChatUtilityConfig toConfig() {
            ChatUtilityConfig c = new ChatUtilityConfig();
            c.timestampEnabled = timestampEnabled; c.spamCompactionEnabled = spamCompactionEnabled;
            // The mention flag is written from the own-name notification flag, so both fields hold
            // the same value in the saved config.
            c.mentionNotificationEnabled = ownNameNotificationEnabled;
            c.ownNameNotificationEnabled = ownNameNotificationEnabled;
            c.customMarkerNotificationEnabled = customMarkerNotificationEnabled;
            c.ownNameMarkerEnabled = ownNameMarkerEnabled; c.ownNameMarkerColor = ownNameMarkerColor;
            c.customMarkerEnabled = customMarkerEnabled;
            c.customMarkerWords = sanitizeCustomMarkerWords(customMarkerWords);
            // The single-word field gets the first list entry; words ["foo","bar"] store "foo",
            // and an empty list stores "".
            c.customMarkerWord = c.customMarkerWords.isEmpty() ? "" : c.customMarkerWords.get(0);
            c.customMarkerColor = customMarkerColor; c.coordinateDecimalEnabled = coordinateDecimalEnabled;
            c.whitelistPlayers = new ArrayList<>(whitelistPlayers == null ? List.of() : whitelistPlayers);
            // The config then runs its own sanitize step after the draft's values have been copied
            // in.
            c.sanitize();
            return c;
        }

        /**
         * Returns true only when a word was actually added; the add button rebuilds the screen
         * only in that case.
         */
        boolean addCustomMarkerWordFromInput() {
            String normalized = normalizeCustomMarkerWord(customMarkerInput);
            // The field is cleared before the checks, so rejected input is dropped as well.
            customMarkerInput = "";
            // The checks run in this order: blank, duplicate of a normalized word, then the size
            // limit; for example, " FOO " is rejected when "foo" is already stored.
            if (normalized.isBlank()) return false;
            if (customMarkerWords.contains(normalized)) return false;
            if (customMarkerWords.size() >= CUSTOM_MARKER_LIMIT) return false;
            customMarkerWords.add(normalized);
            return true;
        }

        void removeCustomMarkerWordAt(int index) {
            if (index < 0 || index >= customMarkerWords.size()) return;
            customMarkerWords.remove(index);
        }

        /**
         * Row entries use this to decide visibility, so negative or past-end indexes are hidden
         * rather than failing.
         */
        boolean hasMarkerWordAt(int index) { return index >= 0 && index < customMarkerWords.size(); }

        String markerWordAt(int index) {
            // Returns "" instead of throwing when a hidden row is asked for text.
            if (!hasMarkerWordAt(index)) return "";
            return customMarkerWords.get(index);
        }

        private static List<String> sanitizeCustomMarkerWords(List<String> words) {
            List<String> sanitized = new ArrayList<>();
            // A null source gives an empty mutable list, which callers can then add to.
            if (words == null) return sanitized;
            for (String raw : words) {
                String normalized = normalizeCustomMarkerWord(raw);
                if (normalized.isBlank()) continue;
                // Duplicates are judged after normalization, so ["Foo","foo "," "] becomes
                // ["foo"].
                if (!sanitized.contains(normalized)) sanitized.add(normalized);
                // Stops reading once the limit is reached, so later entries in an oversized list
                // are dropped.
                if (sanitized.size() >= CUSTOM_MARKER_LIMIT) break;
            }
            return sanitized;
        }

        private static String normalizeCustomMarkerWord(String raw) {
            if (raw == null) return "";
            // Locale.ROOT keeps lowercasing the same whatever the system language, so matching and
            // duplicate checks do not depend on locale.
            String normalized = raw.trim().toLowerCase(Locale.ROOT);
            // Words are cut to their first 64 characters after trimming.
            if (normalized.length() > 64) normalized = normalized.substring(0, 64);
            return normalized;
        }
    }
}
