/*
 * Settings screen for the chat features, described as a SimpleGuiDefinition and shown by
 * SimpleGuiConfigScreen. Every control reads and writes a single EditableConfig draft, so the live
 * config is unchanged until the first callback given to SimpleGuiCallbacks.of converts the draft
 * with toConfig, passes it to ChatUtilityConfigManager.apply and re-applies the chat filter. The
 * words tab pairs a text field and an add button with 64 prebuilt display and delete rows, one
 * pair per word slot, and each row is visible only while the draft holds a word at its index.
 * Adding or deleting a word calls method_41843 on the open screen when it is a
 * ChatUtilityConfigScreen.
 */
package JP.BrileTec.chatutility.gui;

import JP.BrileTec.chatutility.ChatUtilityKeyBindings;
import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.state.ChatUtilityState;
import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ChatUtilityConfigScreen extends SimpleGuiConfigScreen {
    /**
     * Equal to the cap in ChatUtilityConfig.sanitizeMarkerWords, so the draft, the saved config
     * and the row loop all agree on 64 words.
     */
    private static final int CUSTOM_MARKER_LIMIT = 64;
    private static final int CUSTOM_MARKER_VISIBLE_ROWS = 64;

    /**
     * Each new screen takes its own snapshot through EditableConfig.fromCurrent, so edits left in
     * an earlier screen's draft are not carried over.
     */
    public ChatUtilityConfigScreen(class_437 parent) {
        this(parent, EditableConfig.fromCurrent());
    }

    private ChatUtilityConfigScreen(class_437 parent, EditableConfig draft) {
        super(parent, createDefinition(draft), class_2561::method_43471);
    }

    /**
     * The callbacks, every control and every marker row capture the same draft, so a change made
     * through any one of them is seen by all the others.
     */
    private static SimpleGuiDefinition createDefinition(EditableConfig draft) {
        var callbacks = SimpleGuiCallbacks.of(
            () -> {
                // apply runs before the refresh, so the filter is re-applied only after the new
                // config has been stored; toConfig has already sanitized that config.
                ChatUtilityConfigManager.apply(draft.toConfig());
                refreshChatFilter();
            },
            draft::resetDefaults,
            () -> {
            }
        );

        SimpleGuiDefinition.Builder builder = SimpleGuiDefinition.builder("screen.chatutility.title")
            .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"))
            .addTab(SimpleGuiTab.of("general", "tab.chatutility.general"))
            .addTab(SimpleGuiTab.of("marker", "tab.chatutility.marker"))
            .addTab(SimpleGuiTab.of("words", "tab.chatutility.words"))
            .addControl(new SimpleGuiDefinition.TextFieldControl(
                "words",
                "custom_marker_word_input",
                9,
                () -> class_2561.method_43471("option.chatutility.custom_marker_word_input"),
                () -> class_2561.method_43471("option.chatutility.custom_marker_word_hint"),
                () -> draft.customMarkerInput,
                value -> draft.customMarkerInput = value == null ? "" : value,
                64,
                false
            ))
            .addControl(new SimpleGuiDefinition.ButtonControl(
                "words",
                "custom_marker_word_add",
                3,
                () -> class_2561.method_43471("chatutility.button.add"),
                () -> {
                    // Refreshes only when a word was actually added; a rejected blank, duplicate
                    // or 65th word still clears customMarkerInput in the draft.
                    if (draft.addCustomMarkerWordFromInput()) {
                        refreshCurrentConfigScreen();
                    }
                }
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "general",
                "option.chatutility.timestamp",
                () -> draft.timestampEnabled,
                value -> draft.timestampEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "general",
                "option.chatutility.spam_compaction",
                () -> draft.spamCompactionEnabled,
                value -> draft.spamCompactionEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.KeyBindSetting(
                "general",
                "key.chatutility.open_gui",
                ChatUtilityKeyBindings.OPEN_GUI
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "general",
                "option.chatutility.coordinate_decimal",
                () -> draft.coordinateDecimalEnabled,
                value -> draft.coordinateDecimalEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "marker",
                "option.chatutility.own_name_marker",
                () -> draft.ownNameMarkerEnabled,
                value -> draft.ownNameMarkerEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "marker",
                "option.chatutility.own_name_notification",
                () -> draft.ownNameNotificationEnabled,
                value -> draft.ownNameNotificationEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.ColorSetting(
                "marker",
                "option.chatutility.own_name_marker_color",
                () -> draft.ownNameMarkerColor,
                value -> draft.ownNameMarkerColor = value,
                true
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "marker",
                "option.chatutility.custom_marker",
                () -> draft.customMarkerEnabled,
                value -> draft.customMarkerEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "marker",
                "option.chatutility.custom_marker_notification",
                () -> draft.customMarkerNotificationEnabled,
                value -> draft.customMarkerNotificationEnabled = value
            ))
            .addEntry(new SimpleGuiDefinition.ColorSetting(
                "marker",
                "option.chatutility.custom_marker_color",
                () -> draft.customMarkerColor,
                value -> draft.customMarkerColor = value,
                true
            ));

        // Adds one display row and then one delete row for each slot from 0 to 63. The draft never
        // holds more than CUSTOM_MARKER_LIMIT words, so every stored word has a row, and rows past
        // the list's size stay hidden through isVisible.
        for (int markerIndex = 0; markerIndex < CUSTOM_MARKER_LIMIT; markerIndex++) {
            builder.addEntry(new MarkerWordDisplayEntry(draft, markerIndex));
            builder.addEntry(new MarkerWordDeleteEntry(draft, markerIndex));
        }

        return builder.callbacks(callbacks).build();
    }

    /**
     * Returns without filtering when the client or its field_1705 is null; by then the config has
     * already been applied.
     */
    private static void refreshChatFilter() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null) {
            return;
        }

        ChatUtilityState.applyVisibleFilter(client.field_1705.method_1743());
    }

    /**
     * Refreshes only when field_1755 holds a ChatUtilityConfigScreen; otherwise the draft still
     * changes but no refresh happens.
     */
    private static void refreshCurrentConfigScreen() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1755 instanceof ChatUtilityConfigScreen currentScreen) {
            currentScreen.method_41843();
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class EditableConfig {
        private boolean timestampEnabled;
        private boolean spamCompactionEnabled;
        private boolean ownNameNotificationEnabled;
        private boolean customMarkerNotificationEnabled;
        private boolean ownNameMarkerEnabled;
        private int ownNameMarkerColor;
        private boolean customMarkerEnabled;
        private String customMarkerInput = "";
        private List<String> customMarkerWords = new ArrayList<>();
        private int customMarkerColor;
        private boolean coordinateDecimalEnabled;
        private List<String> whitelistPlayers = new ArrayList<>();

        /**
         * Reads ChatUtilityConfigManager.get() once and builds new lists, so adding to or removing
         * from the draft's lists never changes the live config's lists.
         */
        static EditableConfig fromCurrent() {
            ChatUtilityConfig current = ChatUtilityConfigManager.get();
            EditableConfig editable = new EditableConfig();
            editable.timestampEnabled = current.timestampEnabled;
            editable.spamCompactionEnabled = current.spamCompactionEnabled;
            editable.ownNameNotificationEnabled = current.ownNameNotificationEnabled;
            editable.customMarkerNotificationEnabled = current.customMarkerNotificationEnabled;
            editable.ownNameMarkerEnabled = current.ownNameMarkerEnabled;
            editable.ownNameMarkerColor = current.ownNameMarkerColor;
            editable.customMarkerEnabled = current.customMarkerEnabled;
            editable.customMarkerWords = sanitizeCustomMarkerWords(current.customMarkerWords);
            // Fallback: when the sanitized list is empty, a non-blank customMarkerWord becomes its
            // only entry, so "Alert" gives ["alert"].
            if (editable.customMarkerWords.isEmpty()) {
                String legacy = normalizeCustomMarkerWord(current.customMarkerWord);
                if (!legacy.isBlank()) {
                    editable.customMarkerWords.add(legacy);
                }
            }
            editable.customMarkerColor = current.customMarkerColor;
            editable.coordinateDecimalEnabled = current.coordinateDecimalEnabled;
            // The whitelist has no control on this screen, but it is copied through so that
            // applying the draft keeps it.
            editable.whitelistPlayers = new ArrayList<>(current.whitelistPlayers == null ? List.of() : current.whitelistPlayers);
            return editable;
        }

        /**
         * Follows the same steps as fromCurrent, but starts from ChatUtilityConfig.defaults().
         * With the defaults shown there, the marker list ends up empty, and customMarkerInput is
         * cleared as well.
         */
        void resetDefaults() {
            ChatUtilityConfig defaults = ChatUtilityConfig.defaults();
            this.timestampEnabled = defaults.timestampEnabled;
            this.spamCompactionEnabled = defaults.spamCompactionEnabled;
            this.ownNameNotificationEnabled = defaults.ownNameNotificationEnabled;
            this.customMarkerNotificationEnabled = defaults.customMarkerNotificationEnabled;
            this.ownNameMarkerEnabled = defaults.ownNameMarkerEnabled;
            this.ownNameMarkerColor = defaults.ownNameMarkerColor;
            this.customMarkerEnabled = defaults.customMarkerEnabled;
            this.customMarkerInput = "";
            this.customMarkerWords = sanitizeCustomMarkerWords(defaults.customMarkerWords);
            if (this.customMarkerWords.isEmpty()) {
                String legacy = normalizeCustomMarkerWord(defaults.customMarkerWord);
                if (!legacy.isBlank()) {
                    this.customMarkerWords.add(legacy);
                }
            }
            this.customMarkerColor = defaults.customMarkerColor;
            this.coordinateDecimalEnabled = defaults.coordinateDecimalEnabled;
            this.whitelistPlayers = new ArrayList<>(defaults.whitelistPlayers);
        }

        /**
         * Builds a new config from the draft: customMarkerWord becomes the first list entry or "",
         * and sanitize then forces opaque colors and filters the whitelist. Both notification
         * flags come from the same value, so sanitize leaves them unchanged.
         */
        ChatUtilityConfig toConfig() {
            ChatUtilityConfig config = new ChatUtilityConfig();
            config.timestampEnabled = this.timestampEnabled;
            config.spamCompactionEnabled = this.spamCompactionEnabled;
            config.mentionNotificationEnabled = this.ownNameNotificationEnabled;
            config.ownNameNotificationEnabled = this.ownNameNotificationEnabled;
            config.customMarkerNotificationEnabled = this.customMarkerNotificationEnabled;
            config.ownNameMarkerEnabled = this.ownNameMarkerEnabled;
            config.ownNameMarkerColor = this.ownNameMarkerColor;
            config.customMarkerEnabled = this.customMarkerEnabled;
            config.customMarkerWords = sanitizeCustomMarkerWords(this.customMarkerWords);
            config.customMarkerWord = config.customMarkerWords.isEmpty() ? "" : config.customMarkerWords.getFirst();
            config.customMarkerColor = this.customMarkerColor;
            config.coordinateDecimalEnabled = this.coordinateDecimalEnabled;
            config.whitelistPlayers = new ArrayList<>(this.whitelistPlayers == null ? List.of() : this.whitelistPlayers);
            config.sanitize();
            return config;
        }

        boolean addCustomMarkerWordFromInput() {
            // The input is cleared before any check, so the field is empty afterwards whether or
            // not the word is accepted.
            String normalized = normalizeCustomMarkerWord(this.customMarkerInput);
            this.customMarkerInput = "";
            if (normalized.isBlank()) {
                return false;
            }
            // The comparison uses the normalized form: with "ping" already stored, the input "
            // PING " normalizes to "ping" and is rejected.
            if (this.customMarkerWords.contains(normalized)) {
                return false;
            }
            if (this.customMarkerWords.size() >= CUSTOM_MARKER_LIMIT) {
                return false;
            }
            this.customMarkerWords.add(normalized);
            return true;
        }

        /**
         * Out-of-range indexes are ignored. Removal shifts later words down one slot: after
         * deleting slot 2 of five words, slot 2 shows the former fourth word and slot 4 becomes
         * hidden.
         */
        void removeCustomMarkerWordAt(int index) {
            if (index < 0 || index >= this.customMarkerWords.size()) {
                return;
            }
            this.customMarkerWords.remove(index);
        }

        /**
         * Drives each row's isVisible; true only for 0 <= index < size.
         */
        boolean hasMarkerWordAt(int index) {
            return index >= 0 && index < this.customMarkerWords.size();
        }

        String markerWordAt(int index) {
            if (!hasMarkerWordAt(index)) {
                return "";
            }
            return this.customMarkerWords.get(index);
        }

        /**
         * Trims, lowercases, deduplicates and caps the list at 64 entries in first-seen order;
         * null input gives an empty list.
         */
        private static List<String> sanitizeCustomMarkerWords(List<String> words) {
            List<String> sanitized = new ArrayList<>();
            if (words == null) {
                return sanitized;
            }
            for (String raw : words) {
                String normalized = normalizeCustomMarkerWord(raw);
                if (normalized.isBlank()) {
                    continue;
                }
                if (!sanitized.contains(normalized)) {
                    sanitized.add(normalized);
                }
                if (sanitized.size() >= CUSTOM_MARKER_LIMIT) {
                    break;
                }
            }
            return sanitized;
        }

        private static String normalizeCustomMarkerWord(String raw) {
            if (raw == null) {
                return "";
            }
            // Example: "  Hello World  " becomes "hello world"; a longer result is cut to its
            // first 64 characters.
            String normalized = raw.trim().toLowerCase(Locale.ROOT);
            if (normalized.length() > 64) {
                normalized = normalized.substring(0, 64);
            }
            return normalized;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class MarkerWordDisplayEntry extends SimpleGuiDefinition.SettingEntry {
        private final EditableConfig draft;
        private final int index;

        private MarkerWordDisplayEntry(EditableConfig draft, int index) {
            super(
                "words",
                "option.chatutility.custom_marker_registered",
                9
            );
            this.draft = draft;
            this.index = index;
        }

        @Override
        public boolean isVisible() {
            return this.draft.hasMarkerWordAt(this.index);
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            // Built from the stored word itself with method_43470, while the delete row uses a
            // translation key through tr.tr.
            return class_2561.method_43470(this.draft.markerWordAt(this.index));
        }

        @Override
        public void increment(boolean large) {
        }

        @Override
        public void decrement(boolean large) {
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class MarkerWordDeleteEntry extends SimpleGuiDefinition.SettingEntry {
        private final EditableConfig draft;
        private final int index;

        private MarkerWordDeleteEntry(EditableConfig draft, int index) {
            super(
                "words",
                "option.chatutility.custom_marker_delete",
                3
            );
            this.draft = draft;
            this.index = index;
        }

        @Override
        public boolean isVisible() {
            return this.draft.hasMarkerWordAt(this.index);
        }

        @Override
        public class_2561 valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return tr.tr("chatutility.value.delete");
        }

        @Override
        public void increment(boolean large) {
            this.draft.removeCustomMarkerWordAt(this.index);
            refreshCurrentConfigScreen();
        }

        @Override
        public void decrement(boolean large) {
            // Delegates to increment, so either direction removes the word.
            increment(large);
        }

        @Override
        public int valueColor() {
            return 0xFFFF9E9E;
        }
    }
}
