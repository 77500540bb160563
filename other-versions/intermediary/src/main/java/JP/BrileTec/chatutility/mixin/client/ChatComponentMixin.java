/*
 * Draws coloured rectangles behind chat line text wherever the player's own name or the configured
 * marker words occur, and also links class_338 to ChatUtilityState: the history limit, queued
 * messages, clears and which messages are shown again on refresh. The render hook turns a line
 * into plain lowercased text, marks each character with a colour and priority per matched word,
 * measures text widths and fills one rectangle per run of equal colour. The fill call is found by
 * reflection on the runtime graphics object and cached in the two static fields.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.state.ChatUtilityState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatComponentMixin {
    /**
     * Class the cached fill method was looked up on; compared by identity so a lookup happens only
     * when the graphics class changes.
     */
    @Unique
    private static Class<?> chatutility$fillOwnerClass;

    /**
     * Result of the last lookup for the cached class, which may be null when no matching fill
     * exists.
     */
    @Unique
    private static Method chatutility$fillMethod;

    /**
     * Every int literal 100 in any method of the target is swapped for the configured limit, so
     * whatever uses that literal follows the setting.
     */
    @ModifyConstant(method = "*", constant = @Constant(intValue = 100))
    private int chatutility$expandHistoryLimit(int original) {
        return ChatUtilityState.chatHistoryLimit();
    }

    /**
     * Runs after the message has been handled, passing the component itself and the message on to
     * the shared state.
     */
    @Inject(method = "method_58744", at = @At("TAIL"))
    private void chatutility$onMessageQueued(class_303 message, CallbackInfo ci) {
        ChatUtilityState.onMessageQueued((class_338) (Object) this, message);
    }

    /**
     * The boolean argument is ignored; the state is reset the same way for both kinds of clear.
     */
    @Inject(method = "method_1808", at = @At("TAIL"))
    private void chatutility$afterClear(boolean clearHistory, CallbackInfo ci) {
        ChatUtilityState.onChatCleared();
    }

    /**
     * Inside method_44813 each call to method_1815 is replaced; a message is re-added to display
     * only when the state reports it visible, so hidden messages drop out of the rebuilt view.
     */
    @Redirect(
            method = "method_44813",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_338;method_1815(Lnet/minecraft/class_303;)V")
    )
    private void chatutility$filterRefreshedMessage(class_338 chatComponent, class_303 message) {
        if (ChatUtilityState.isMessageVisible(message)) {
            ((ChatComponentAccessor) chatComponent).chatutility$addMessageToDisplayQueue(message);
        }
    }

    /**
     * With require = 0 a missing target leaves this hook unapplied instead of failing. The
     * graphics argument is taken as Object and drawn on reflectively.
     */
    @Inject(
            method = "method_75802",
            at = @At("TAIL"),
            require = 0
    )
    private static void chatutility$renderMarkerBackgrounds(
            int chatBottom,
            int entryHeight,
            @Coerce Object graphicsAccess,
            int width,
            float textBackgroundOpacity,
            class_303.class_7590 line,
            int lineIndex,
            float lineAlpha,
            CallbackInfo ci
    ) {
        // A fully faded line would be drawn invisibly, so it is skipped.
        if (graphicsAccess == null || line == null || lineAlpha <= 0.0F) {
            return;
        }

        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        if (!config.ownNameMarkerEnabled && !config.customMarkerEnabled) {
            return;
        }

        class_310 client = class_310.method_1551();
        // The rest needs field_1772 for text widths and height and field_1690 for line spacing.
        if (client == null || client.field_1772 == null || client.field_1690 == null) {
            return;
        }

        String lineText = chatutility$toPlainText(line.comp_896());
        if (lineText.isBlank()) {
            return;
        }

        String lowered = lineText.toLowerCase(Locale.ROOT);
        String ownNeedle = "";
        // With no field_1724 the own-name needle stays empty and only custom words can match.
        if (config.ownNameMarkerEnabled && client.field_1724 != null) {
            ownNeedle = client.field_1724.method_5477().getString().trim().toLowerCase(Locale.ROOT);
        }
        List<String> customNeedles = chatutility$collectCustomNeedles(config);
        if (ownNeedle.isBlank() && customNeedles.isEmpty()) {
            return;
        }

        // A colour of 0 means unmarked, and MIN_VALUE priorities let the first needle always claim
        // a character.
        int[] colors = new int[lineText.length()];
        int[] priorities = new int[lineText.length()];
        Arrays.fill(priorities, Integer.MIN_VALUE);
        // Custom words share priority 1 and the check is >=, so where two custom matches overlap
        // the word later in the list wins.
        for (String customNeedle : customNeedles) {
            if (!customNeedle.isBlank() && lowered.contains(customNeedle)) {
                chatutility$applyNeedle(lowered, customNeedle, config.customMarkerColor, 1, colors, priorities);
            }
        }
        if (!ownNeedle.isBlank() && lowered.contains(ownNeedle)) {
            // Own name marker has higher priority and overrides custom markers.
            chatutility$applyNeedle(lowered, ownNeedle, config.ownNameMarkerColor, 2, colors, priorities);
        }

        // A configured marker colour of exactly 0 counts as no highlight here.
        boolean hasHighlight = false;
        for (int color : colors) {
            if (color != 0) {
                hasHighlight = true;
                break;
            }
        }
        if (!hasHighlight) {
            return;
        }

        // prefixWidths[i] holds the width of the first i characters and prefixWidths[0] stays 0,
        // so a run from a to b spans prefixWidths[a] to prefixWidths[b].
        int[] prefixWidths = new int[lineText.length() + 1];
        for (int i = 1; i <= lineText.length(); i++) {
            prefixWidths[i] = client.field_1772.method_1727(lineText.substring(0, i));
        }

        double lineSpacing = client.field_1690.method_42546().method_41753();
        // With spacing 0 the offset is round(8) = 8; with spacing 1 it is 16 - 4 = 12. For
        // chatBottom 100, entryHeight 9 and lineIndex 2, yBottom is 82 and textY 74 at spacing 0.
        int entryBottomToMessageY = (int) Math.round(8.0D * (lineSpacing + 1.0D) - 4.0D * lineSpacing);
        int yBottom = chatBottom - lineIndex * entryHeight;
        int textY = yBottom - entryBottomToMessageY;
        int rectTop = textY - 1;
        int rectBottom = textY + client.field_1772.field_2000;

        int runStart = -1;
        int runColor = 0;
        int length = lineText.length();
        // Iterating to length with a sentinel colour of 0 flushes a run that ends the line. For
        // colours [0,A,A,B,0] this draws A over characters 1 to 3 and B over 3 to 4, each widened
        // by one pixel per side.
        for (int i = 0; i <= length; i++) {
            int currentColor = i < length ? colors[i] : 0;
            if (runStart < 0) {
                if (currentColor != 0) {
                    runStart = i;
                    runColor = currentColor;
                }
                continue;
            }

            if (currentColor != runColor) {
                int left = prefixWidths[runStart] - 1;
                int right = prefixWidths[i] + 1;
                int shadedColor = chatutility$applyLineAlpha(runColor, lineAlpha);
                // Colours whose alpha shades to 0 would draw nothing, so the call is skipped.
                if (right > left && (shadedColor >>> 24) != 0) {
                    chatutility$fill(graphicsAccess, left, rectTop, right, rectBottom, shadedColor);
                }
                if (currentColor != 0) {
                    runStart = i;
                    runColor = currentColor;
                } else {
                    runStart = -1;
                    runColor = 0;
                }
            }
        }
    }

    /**
     * Marks every non-overlapping match: the search resumes one needle length past each start, so
     * "aa" in "aaa" marks only characters 0 and 1.
     */
    @Unique
    private static void chatutility$applyNeedle(
            String haystackLower,
            String needleLower,
            int markerColor,
            int priority,
            int[] colors,
            int[] priorities
    ) {
        if (haystackLower == null || needleLower == null || needleLower.isBlank()) {
            return;
        }
        int step = Math.max(1, needleLower.length());
        for (int cursor = 0; cursor < haystackLower.length(); ) {
            int start = haystackLower.indexOf(needleLower, cursor);
            if (start < 0) {
                break;
            }
            // Clamped so a match can never write past the arrays sized from the unlowered text.
            int end = Math.min(colors.length, start + needleLower.length());
            for (int i = start; i < end; i++) {
                if (priority >= priorities[i]) {
                    priorities[i] = priority;
                    colors[i] = markerColor;
                }
            }
            cursor = start + step;
        }
    }

    @Unique
    private static int chatutility$applyLineAlpha(int argb, float lineAlpha) {
        // An alpha of 0 in the configured colour is read as opaque. For 0x00FF0000 at lineAlpha
        // 0.5 the result is round(127.5) = 128, giving 0x80FF0000.
        int alpha = (argb >>> 24) & 0xFF;
        if (alpha <= 0) {
            alpha = 255;
        }
        // The scaled alpha is passed with bounds 0 and 255 to class_3532.method_15340.
        int shadedAlpha = class_3532.method_15340(Math.round(alpha * lineAlpha), 0, 255);
        return (shadedAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Style is dropped and each visited code point is appended; returning true keeps the visit
     * going to the end.
     */
    @Unique
    private static String chatutility$toPlainText(class_5481 sequence) {
        if (sequence == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }

    /**
     * Words are trimmed, lowercased and deduplicated in list order; the single customMarkerWord is
     * used only when the list yields nothing.
     */
    @Unique
    private static List<String> chatutility$collectCustomNeedles(ChatUtilityConfig config) {
        if (config == null || !config.customMarkerEnabled) {
            return List.of();
        }
        Set<String> unique = new LinkedHashSet<>();
        if (config.customMarkerWords != null) {
            for (String word : config.customMarkerWords) {
                if (word == null) {
                    continue;
                }
                String normalized = word.trim().toLowerCase(Locale.ROOT);
                if (!normalized.isBlank()) {
                    unique.add(normalized);
                }
            }
        }
        if (unique.isEmpty() && config.customMarkerWord != null) {
            String legacy = config.customMarkerWord.trim().toLowerCase(Locale.ROOT);
            if (!legacy.isBlank()) {
                unique.add(legacy);
            }
        }
        if (unique.isEmpty()) {
            return List.of();
        }
        return new ArrayList<>(unique);
    }

    /**
     * Any reflective failure, including an exception thrown by fill itself, is swallowed so the
     * chat still renders, just without the rectangle.
     */
    @Unique
    private static void chatutility$fill(@Coerce Object graphicsAccess, int x1, int y1, int x2, int y2, int color) {
        try {
            Method fillMethod = chatutility$resolveFillMethod(graphicsAccess.getClass());
            if (fillMethod == null) {
                return;
            }
            fillMethod.invoke(graphicsAccess, x1, y1, x2, y2, color);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Public methods are searched first, then declared ones made accessible. A null result is
     * cached too, so a class without fill is not scanned again.
     */
    @Unique
    private static Method chatutility$resolveFillMethod(Class<?> ownerClass) {
        if (chatutility$fillOwnerClass == ownerClass) {
            return chatutility$fillMethod;
        }

        Method resolved = null;
        for (Method method : ownerClass.getMethods()) {
            if (chatutility$isFillMethod(method)) {
                resolved = method;
                break;
            }
        }
        if (resolved == null) {
            for (Method method : ownerClass.getDeclaredMethods()) {
                if (chatutility$isFillMethod(method)) {
                    method.trySetAccessible();
                    resolved = method;
                    break;
                }
            }
        }

        chatutility$fillOwnerClass = ownerClass;
        chatutility$fillMethod = resolved;
        return resolved;
    }

    /**
     * Only a method named fill taking exactly five int parameters matches, lining up with the x1,
     * y1, x2, y2, color passed by the caller.
     */
    @Unique
    private static boolean chatutility$isFillMethod(Method method) {
        if (!"fill".equals(method.getName())) {
            return false;
        }
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 5) {
            return false;
        }
        for (Class<?> param : params) {
            if (param != int.class) {
                return false;
            }
        }
        return true;
    }
}
