/*
 * Clickable widget extending class_339 that draws a filled rectangle with centered text. Rendering
 * takes its background color from client.field_1690 when that is available, then adds
 * DISABLED_OVERLAY when field_22763 is false or HOVER_OVERLAY when hovered, and greys the text
 * when field_22763 is false. A click that passes the field_22763 and field_22764 checks plays
 * method_25354 and then calls onPress with this button.
 */
package JP.BrileTec.chatutility.gui;

import java.util.Objects;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_8016;
import net.minecraft.class_8023;

@Environment(EnvType.CLIENT)
public final class ChatHudStyleButton extends class_339 {
    /**
     * Used only when class_310.method_1551() or its field_1690 is null.
     */
    private static final int FALLBACK_CHAT_BACKGROUND = 0x66000000;
    private static final int HOVER_OVERLAY = 0x28FFFFFF;
    private static final int DISABLED_OVERLAY = 0x18000000;
    private final Consumer<ChatHudStyleButton> onPress;

    public ChatHudStyleButton(
        int x,
        int y,
        int width,
        int height,
        class_2561 message,
        Consumer<ChatHudStyleButton> onPress
    ) {
        super(x, y, width, height, message);
        // A null onPress fails here with a NullPointerException whose message is "onPress", which
        // lets the click handler call it without a check.
        this.onPress = Objects.requireNonNull(onPress, "onPress");
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!this.field_22764) {
            return;
        }

        class_310 client = class_310.method_1551();
        int backgroundColor = FALLBACK_CHAT_BACKGROUND;
        if (client != null && client.field_1690 != null) {
            backgroundColor = client.field_1690.method_19344(Integer.MIN_VALUE);
        }
        context.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), backgroundColor);

        // At most one overlay is drawn, and the field_22763 check comes first, so a hovered button
        // whose field_22763 is false gets only DISABLED_OVERLAY.
        if (!this.field_22763) {
            context.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), DISABLED_OVERLAY);
        } else if (this.method_25367()) {
            context.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), HOVER_OVERLAY);
        }

        if (client != null) {
            int textColor = this.field_22763 ? 0xFFFFFFFF : 0xFFAAAAAA;
            // Vertical centering example: with field_22759 at 20 and field_2000 at 9, textY is
            // method_46427() + 5, because (20 - 9) / 2 truncates to 5; method_27534 receives the
            // horizontal midpoint.
            int textY = this.method_46427() + (this.field_22759 - client.field_1772.field_2000) / 2;
            context.method_27534(client.field_1772, this.method_25369(), this.method_46426() + this.field_22758 / 2, textY, textColor);
        }
    }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        if (!this.field_22763 || !this.field_22764) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client != null) {
            // The sound call needs the client, but onPress still runs when method_1551 returns
            // null.
            this.method_25354(client.method_1483());
        }
        this.onPress.accept(this);
    }

    @Override
    public boolean method_72784() {
        return false;
    }

    @Override
    public class_8016 method_48205(class_8023 event) {
        return null;
    }

    @Override
    protected void method_47399(class_6382 builder) {
        this.method_37021(builder);
    }
}
