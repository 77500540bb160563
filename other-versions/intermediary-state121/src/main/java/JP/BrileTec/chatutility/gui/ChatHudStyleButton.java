/*
 * Button widget that hands each accepted press to a callback and draws itself as a flat rectangle
 * in a color read from client options, with an overlay for inactive or hovered states and centered
 * text.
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
     * ARGB colors; the fallback background is used when the client or its field_1690 is null.
     */
    private static final int FALLBACK_CHAT_BACKGROUND = 0x66000000;
    private static final int HOVER_OVERLAY = 0x28FFFFFF;
    private static final int DISABLED_OVERLAY = 0x18000000;

    /**
     * Required at construction, so a press never has to check for a missing callback.
     */
    private final Consumer<ChatHudStyleButton> onPress;

    public ChatHudStyleButton(int x, int y, int width, int height, class_2561 message, Consumer<ChatHudStyleButton> onPress) {
        super(x, y, width, height, message);
        this.onPress = Objects.requireNonNull(onPress, "onPress");
    }

    @Override
    protected void method_48579(class_332 drawContext, int mouseX, int mouseY, float delta) {
        // When field_22764 is false nothing at all is drawn.
        if (!this.field_22764) {
            return;
        }

        final class_310 client = class_310.method_1551();
        int backgroundColor = FALLBACK_CHAT_BACKGROUND;
        if (client != null && client.field_1690 != null) {
            backgroundColor = client.field_1690.method_19344(Integer.MIN_VALUE);
        }
        drawContext.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), backgroundColor);

        // The inactive overlay takes precedence, so no hover tint shows while field_22763 is
        // false.
        if (!this.field_22763) {
            drawContext.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), DISABLED_OVERLAY);
        } else if (this.method_25367()) {
            drawContext.method_25294(this.method_46426(), this.method_46427(), this.method_55442(), this.method_55443(), HOVER_OVERLAY);
        }

        if (client != null) {
            // The text is centered horizontally at half of field_22758; the y offset (field_22759
            // - 9) / 2 gives 5 for a height of 20.
            final int textColor = this.field_22763 ? 0xFFFFFFFF : 0xFFAAAAAA;
            drawContext.method_27534(
                    client.field_1772,
                    this.method_25369(),
                    this.method_46426() + this.field_22758 / 2,
                    this.method_46427() + (this.field_22759 - 9) / 2,
                    textColor
            );
        }
    }

    /**
     * Ignores the click details and doubled flag; the callback runs only when both field_22763 and
     * field_22764 are true.
     */
    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        if (this.field_22763 && this.field_22764) {
            this.onPress.accept(this);
        }
    }

    @Override
    public boolean method_72784() {
        return false;
    }

    @Override
    public class_8016 method_48205(class_8023 event) {
        return null;
    }

    /**
     * Delegates to the inherited method_37021.
     */
    @Override
    protected void method_47399(class_6382 builder) {
        this.method_37021(builder);
    }
}
