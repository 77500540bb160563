// Stand-in for the GUI library's screen definition: a title, tabs, and the controls and settings laid out in rows of 12 columns.
package JP.BrileTec.simpleguiapi.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

public record SimpleGuiDefinition(String titleKey, List<SimpleGuiTab> tabs, List<Item> items, SimpleGuiCallbacks callbacks) {
    public static Builder builder(String titleKey) {
        return new Builder(titleKey);
    }

    /** A control or setting: the tab it belongs to and how many of a row's 12 columns it takes. */
    public interface Item {
        String tab();

        int columns();
    }

    public static final class Builder {
        private final String titleKey;
        private final List<SimpleGuiTab> tabs = new ArrayList<>();
        private final List<Item> items = new ArrayList<>();
        private SimpleGuiCallbacks callbacks;

        private Builder(String titleKey) {
            this.titleKey = titleKey;
        }

        public Builder addTab(SimpleGuiTab tab) {
            this.tabs.add(tab);
            return this;
        }

        public Builder addControl(Item control) {
            this.items.add(control);
            return this;
        }

        public Builder addEntry(SettingEntry entry) {
            this.items.add(entry);
            return this;
        }

        public Builder callbacks(SimpleGuiCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public SimpleGuiDefinition build() {
            return new SimpleGuiDefinition(this.titleKey, List.copyOf(this.tabs), List.copyOf(this.items), this.callbacks);
        }
    }

    /** A labelled text field; flag is taken for the caller's signature and not used here. */
    public record TextFieldControl(String tab, String id, int columns, Supplier<Component> label, Supplier<Component> hint,
                                   Supplier<String> getter, Consumer<String> setter, int maxLength, boolean flag) implements Item {
    }

    public record ButtonControl(String tab, String id, int columns, Supplier<Component> label, Runnable action) implements Item {
    }

    /** A setting row: its key is the label's translation key; the screen shows valueText on a button that steps it. */
    public abstract static class SettingEntry implements Item {
        private final String tab;
        private final String key;
        private final int columns;

        protected SettingEntry(String tab, String key, int columns) {
            this.tab = tab;
            this.key = key;
            this.columns = columns;
        }

        @Override
        public String tab() {
            return this.tab;
        }

        public String key() {
            return this.key;
        }

        @Override
        public int columns() {
            return this.columns;
        }

        public boolean isVisible() {
            return true;
        }

        public abstract Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey);

        public void increment(boolean largeStep) {
        }

        public void decrement(boolean largeStep) {
        }

        public int valueColor() {
            return 0xFFFFFFFF;
        }
    }

    public static final class BooleanSetting extends SettingEntry {
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;

        public BooleanSetting(String tab, String key, BooleanSupplier getter, Consumer<Boolean> setter) {
            super(tab, key, 12);
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return tr.tr(this.getter.getAsBoolean() ? "simpleguiapi.value.on" : "simpleguiapi.value.off");
        }

        @Override
        public void increment(boolean largeStep) {
            this.setter.accept(!this.getter.getAsBoolean());
        }

        @Override
        public void decrement(boolean largeStep) {
            this.increment(largeStep);
        }
    }

    /** An ARGB colour (alpha true: 8 hex digits) or RGB colour (6 hex digits). */
    public static final class ColorSetting extends SettingEntry {
        public final IntSupplier getter;
        public final IntConsumer setter;
        public final boolean alpha;

        public ColorSetting(String tab, String key, IntSupplier getter, IntConsumer setter, boolean alpha) {
            super(tab, key, 12);
            this.getter = getter;
            this.setter = setter;
            this.alpha = alpha;
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return Component.literal(this.alpha ? String.format("%08X", this.getter.getAsInt()) : String.format("%06X", this.getter.getAsInt() & 0xFFFFFF));
        }
    }

    public static final class KeyBindSetting extends SettingEntry {
        public final KeyMapping mapping;

        public KeyBindSetting(String tab, String key, KeyMapping mapping) {
            super(tab, key, 12);
            this.mapping = mapping;
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return capturingKey ? tr.tr("simpleguiapi.key.press") : this.mapping.getTranslatedKeyMessage();
        }
    }
}
