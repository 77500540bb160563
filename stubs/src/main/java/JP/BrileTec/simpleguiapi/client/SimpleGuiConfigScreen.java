// Stand-in for the GUI library's config screen: tab buttons, the selected tab's rows (12 columns, paged), Apply/Reset/Done.
package JP.BrileTec.simpleguiapi.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.BooleanSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.ButtonControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.ColorSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.Item;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.KeyBindSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.SettingEntry;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.TextFieldControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class SimpleGuiConfigScreen extends Screen {
    private static final int TOP = 50;
    private static final int ROW = 14;
    private static final int COLUMN = 40;
    private final Screen parent;
    private final SimpleGuiDefinition definition;
    private final TranslationResolver resolver;
    /** Labels, hints and colour swatches, drawn over the widgets. */
    private final List<Consumer<GuiGraphics>> draws = new ArrayList<>();
    private SimpleGuiTab selected;
    private SettingEntry capturing;
    private int page;

    public SimpleGuiConfigScreen(Screen parent, SimpleGuiDefinition definition, TranslationResolver resolver) {
        super(resolver.tr(definition.titleKey()));
        this.parent = parent;
        this.definition = definition;
        this.resolver = resolver;
        this.selected = definition.tabs().get(0);
    }

    @Override
    protected void init() {
        this.draws.clear();
        List<SimpleGuiTab> tabs = this.definition.tabs();
        int tabX = (this.width - tabs.size() * 84 + 4) / 2;
        for (SimpleGuiTab tab : tabs) {
            this.button(tabX, 26, 80, 16, this.resolver.tr(tab.key()), () -> { this.selected = tab; this.page = 0; }).active = tab != this.selected;
            tabX += 84;
        }
        // Rows: the selected tab's items (the all tab: every other tab's, tab by tab), a new row when 12 columns would be passed.
        List<List<Item>> rows = new ArrayList<>();
        int used = 12;
        for (SimpleGuiTab tab : tabs) {
            if (this.selected.all() ? tab.all() : tab != this.selected) continue;
            for (Item item : this.definition.items()) {
                if (!item.tab().equals(tab.id()) || item instanceof SettingEntry entry && !entry.isVisible()) continue;
                if (used + item.columns() > 12) { rows.add(new ArrayList<>()); used = 0; }
                rows.getLast().add(item);
                used += item.columns();
            }
        }
        int perPage = (this.height - TOP - 30) / ROW;
        int pages = Math.max(1, (rows.size() + perPage - 1) / perPage);
        this.page = Math.min(this.page, pages - 1);
        int left = (this.width - 12 * COLUMN) / 2;
        for (int r = this.page * perPage; r < Math.min(rows.size(), (this.page + 1) * perPage); r++) {
            int column = 0;
            for (Item item : rows.get(r)) {
                this.addItem(item, left + column * COLUMN, TOP + (r - this.page * perPage) * ROW, item.columns() * COLUMN - 4);
                column += item.columns();
            }
        }
        int footerY = this.height - 24;
        int footerX = this.width / 2 - 124;
        this.button(footerX, footerY, 80, 20, this.resolver.tr("simpleguiapi.button.apply"), this.definition.callbacks().apply());
        this.button(footerX + 84, footerY, 80, 20, this.resolver.tr("simpleguiapi.button.reset"), this.definition.callbacks().reset());
        this.button(footerX + 168, footerY, 80, 20, this.resolver.tr("simpleguiapi.button.done"), () -> { this.definition.callbacks().done().run(); this.onClose(); });
        if (pages > 1) {
            this.button(left, footerY, 50, 20, this.resolver.tr("simpleguiapi.button.previous"), () -> this.page--).active = this.page > 0;
            this.button(left + 12 * COLUMN - 50, footerY, 50, 20, this.resolver.tr("simpleguiapi.button.next"), () -> this.page++).active = this.page < pages - 1;
            String shown = (this.page + 1) + "/" + pages;
            this.draws.add(graphics -> graphics.drawString(this.font, shown, left + 56, footerY + 6, 0xFFFFFFFF));
        }
    }

    /** One item in its span: buttons and switches take it all; others get a label on the left and their widget on the right. */
    private void addItem(Item item, int x, int y, int width) {
        if (item instanceof ButtonControl control) {
            this.button(x, y, width, 12, control.label().get(), control.action());
            return;
        }
        if (item instanceof BooleanSetting entry) {
            this.button(x, y, width, 12, this.resolver.tr(entry.key()).copy().append(": ").append(entry.valueText(this.resolver, this.definition, false)),
                entry.valueColor(), this.stepper(entry));
            return;
        }
        Component label = item instanceof TextFieldControl control ? control.label().get() : this.resolver.tr(((SettingEntry) item).key());
        int labelWidth = Math.min(Math.max(width / 2, this.font.width(label) + 6), width - 40);
        this.draws.add(graphics -> graphics.drawString(this.font, label, x, y + 2, 0xFFFFFFFF));
        if (item instanceof TextFieldControl control) {
            EditBox box = this.addRenderableWidget(new EditBox(this.font, x + labelWidth, y, width - labelWidth, 12, label));
            box.setMaxLength(control.maxLength());
            box.setValue(control.getter().get());
            box.setResponder(control.setter());
            Component hint = control.hint().get();
            this.draws.add(graphics -> { if (box.getValue().isEmpty()) graphics.drawString(this.font, hint, box.getX() + 4, y + 2, 0xFF808080); });
        } else if (item instanceof ColorSetting entry) {
            EditBox box = this.addRenderableWidget(new EditBox(this.font, x + labelWidth, y, width - labelWidth - 16, 12, label));
            int digits = entry.alpha ? 8 : 6;
            box.setMaxLength(digits);
            box.setValue(entry.valueText(this.resolver, this.definition, false).getString());
            box.setResponder(value -> { if (value.matches("[0-9A-Fa-f]{" + digits + "}")) entry.setter.accept(Integer.parseUnsignedInt(value, 16)); });
            this.draws.add(graphics -> graphics.fill(x + width - 12, y, x + width, y + 12, entry.getter.getAsInt() | (entry.alpha ? 0 : 0xFF000000)));
        } else {
            SettingEntry entry = (SettingEntry) item;
            this.button(x + labelWidth, y, width - labelWidth, 12, entry.valueText(this.resolver, this.definition, entry == this.capturing), entry.valueColor(), this.stepper(entry));
        }
    }

    /** Left click steps up, right click down (Shift: a large step); a key setting starts waiting for a key instead. */
    private Consumer<MouseButtonEvent> stepper(SettingEntry entry) {
        return event -> {
            if (entry instanceof KeyBindSetting) this.capturing = entry;
            else if (event.button() == 0) entry.increment(event.hasShiftDown());
            else entry.decrement(event.hasShiftDown());
        };
    }

    private Button button(int x, int y, int width, int height, Component label, Runnable action) {
        return this.button(x, y, width, height, label, 0xFFFFFFFF, event -> { if (event.button() == 0) action.run(); });
    }

    /** A button whose click runs the action and then, while this screen is still shown, rebuilds the rows. */
    private Button button(int x, int y, int width, int height, Component label, int color, Consumer<MouseButtonEvent> action) {
        return this.addRenderableWidget(new Button(x, y, width, height, label, color, event -> {
            action.accept(event);
            if (this.minecraft.screen == this) this.rebuildWidgets();
        }));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.capturing instanceof KeyBindSetting entry) {
            if (event.key() != 256) entry.mapping.setKey(InputConstants.getKey(event));
            this.capturing = null;
            this.rebuildWidgets();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, this.width, this.height, 0xC0101010);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        super.render(graphics, mouseX, mouseY, delta);
        this.draws.forEach(draw -> draw.accept(graphics));
    }

    /** A flat button taking left and right clicks; it leaves the focus where it was. */
    private final class Button extends AbstractWidget {
        private final int color;
        private final Consumer<MouseButtonEvent> action;

        private Button(int x, int y, int width, int height, Component label, int color, Consumer<MouseButtonEvent> action) {
            super(x, y, width, height, label);
            this.color = color;
            this.action = action;
        }

        @Override
        protected boolean isValidClickButton(int button) {
            return button <= 1;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            this.action.accept(event);
        }

        @Override
        public boolean shouldTakeFocusAfterInteraction() {
            return false;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), !this.active ? 0xFF303030 : this.isHovered ? 0xFF7070A0 : 0xFF505050);
            graphics.drawCenteredString(SimpleGuiConfigScreen.this.font, this.getMessage(), this.getX() + this.width / 2, this.getY() + (this.height - 8) / 2, this.active ? this.color : 0xFFA0A0A0);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }
}
