/*
 * Hooks the client chat component to enlarge its history limit and tell ChatUtilityState121 when a
 * message is queued or chat is cleared. It also drops messages the state reports as hidden while
 * trimmed lines are rebuilt, and paints colored backgrounds under matching words after renderLine.
 * That background pass flattens the line to plain text and tags each character with a color and
 * priority, custom words first and then the player's name. It groups neighbouring same-colored
 * characters into runs and fills one rectangle per run, using font prefix widths for x and chat
 * line spacing for y. The fill call is found by reflection on the graphics object's class and
 * cached in two static fields.
 */
package JP.BrileTec.chatutility.mixin.client;

import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.state.ChatUtilityState121;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.Mth;
import net.minecraft.util.FormattedCharSequence;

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
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    /**
     * The literal 100 in both queue methods is replaced, so trimming of the stored and displayed
     * lists follows chatHistoryLimit instead of a fixed hundred.
     */
    @ModifyConstant(
            method = {"addMessageToQueue", "addMessageToDisplayQueue"},
            constant = @Constant(intValue = 100)
    )
    private int chatutility$expandHistoryLimit(int original) {
        return ChatUtilityState121.chatHistoryLimit();
    }

    /**
     * At TAIL the message is already in the queue, so the state sees it after the component's own
     * bookkeeping has run.
     */
    @Inject(method = "addMessageToQueue", at = @At("TAIL"))
    private void chatutility$onMessageQueued(GuiMessage message, CallbackInfo ci) {
        ChatUtilityState121.onMessageQueued((ChatComponent) (Object) this, message);
    }

    /**
     * Runs after the clear completes whatever clearHistory is, so the state resets in step with
     * the component.
     */
    @Inject(method = "clearMessages", at = @At("TAIL"))
    private void chatutility$afterClear(boolean clearHistory, CallbackInfo ci) {
        ChatUtilityState121.onChatCleared();
    }

    /**
     * Each message re-added while trimmed lines are rebuilt is checked first; a message
     * isMessageVisible rejects never reaches the display queue, and the accepted ones go through
     * the accessor.
     */
    @Redirect(
            method = "refreshTrimmedMessages",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/ChatComponent;addMessageToDisplayQueue(Lnet/minecraft/client/GuiMessage;)V"
            )
    )
    private void chatutility$filterRefreshedMessage(ChatComponent chatComponent, GuiMessage message) {
        if (ChatUtilityState121.isMessageVisible(message)) {
            ((ChatComponentAccessor) chatComponent).chatutility$addMessageToDisplayQueue(message);
        }
    }

    /**
     * Cache key for chatutility$fillMethod: the graphics class whose fill method was looked up
     * last.
     */
    @Unique
    private static Class<?> chatutility$fillOwnerClass;

    /**
     * Method found for chatutility$fillOwnerClass; a null lookup result is cached as well, so a
     * class without a match is not rescanned until another class is seen.
     */
    @Unique
    private static Method chatutility$fillMethod;

    /**
     * require = 0 lets the mixin apply even when no renderLine target matches, and because
     * graphicsAccess is coerced to Object, all drawing on it goes through reflection.
     */
    @Inject(method = "renderLine", at = @At("TAIL"), require = 0)
    private static void chatutility$renderMarkerBackgrounds(
            int chatBottom,
            int entryHeight,
            @Coerce Object graphicsAccess,
            int width,
            float textBackgroundOpacity,
            GuiMessage.Line line,
            int lineIndex,
            float lineAlpha,
            CallbackInfo ci
    ) {
        // Bail out when there is nothing to draw on or the line is fully transparent
        if (graphicsAccess == null || line == null || lineAlpha <= 0.0F) {
            return;
        }

        final ChatUtilityConfig config = ChatUtilityConfigManager.get();
        if (!config.ownNameMarkerEnabled && !config.customMarkerEnabled) {
            return;
        }

        final Minecraft client = Minecraft.getInstance();
        if (client == null || client.font == null || client.options == null) {
            return;
        }

        // Styles are dropped so needles match across formatting boundaries; Locale.ROOT lowering
        // keeps matching case-insensitive regardless of the user's locale.
        final String lineText = chatutility$toPlainText(line.content());
        if (lineText.isBlank()) {
            return;
        }

        final String lowered = lineText.toLowerCase(Locale.ROOT);
        final String ownNeedle;
        if (config.ownNameMarkerEnabled && client.player != null) {
            ownNeedle = client.player.getName().getString().trim().toLowerCase(Locale.ROOT);
        } else {
            ownNeedle = "";
        }
        final List<String> customNeedles = chatutility$collectCustomNeedles(config);
        if (ownNeedle.isBlank() && customNeedles.isEmpty()) {
            return;
        }

        // colors[i] is the marker color for character i, with 0 meaning none; priorities start at
        // MIN_VALUE so the first needle covering a character always claims it.
        int[] colors = new int[lineText.length()];
        int[] priorities = new int[lineText.length()];
        Arrays.fill(priorities, Integer.MIN_VALUE);

        // Custom words use priority 1, and because equal priority also overwrites, a later custom
        // word wins over an earlier one on overlapping characters.
        if (!customNeedles.isEmpty()) {
            for (String customNeedle : customNeedles) {
                if (customNeedle.isBlank() || !lowered.contains(customNeedle)) {
                    continue;
                }
                chatutility$applyNeedle(lowered, customNeedle, config.customMarkerColor, 1, colors, priorities);
            }
        }
        if (!ownNeedle.isBlank() && lowered.contains(ownNeedle)) {
            // Own-name marker overrides custom marker when both target the same text.
            chatutility$applyNeedle(lowered, ownNeedle, config.ownNameMarkerColor, 2, colors, priorities);
        }

        // A configured color of exactly 0 reads as no highlight, so nothing is drawn for it.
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

        // prefixWidths[i] is the pixel width of the first i characters, so a run [2,5) spans from
        // prefixWidths[2] to prefixWidths[5].
        final int[] prefixWidths = new int[lineText.length() + 1];
        for (int i = 1; i <= lineText.length(); i++) {
            prefixWidths[i] = client.font.width(lineText.substring(0, i));
        }

        final double lineSpacing = client.options.chatLineSpacing().get();
        // With spacing 0 this is round(8) = 8; with spacing 1 it is 16 - 4 = 12 pixels from the
        // entry bottom up to the text top.
        final int entryBottomToTextTop = (int) Math.round(8.0D * (lineSpacing + 1.0D) - 4.0D * lineSpacing);
        final int entryBottom = chatBottom - (lineIndex * entryHeight);
        final int textTop = entryBottom - entryBottomToTextTop;
        // The band runs from one pixel above the text top to nine below it, ten pixels tall.
        final int markerTop = textTop - 1;
        final int markerBottom = textTop + 9;

        // Run grouping, e.g. colors [0,A,A,B]: i=1 opens A, i=3 closes [1,3) and opens B, and i=4,
        // past the end and read as 0, closes [3,4).
        int runStart = -1;
        int runColor = 0;
        for (int i = 0; i <= lineText.length(); i++) {
            final int nextColor = i < lineText.length() ? colors[i] : 0;
            if (runStart < 0) {
                if (nextColor != 0) {
                    runStart = i;
                    runColor = nextColor;
                }
                continue;
            }
            if (nextColor == runColor) {
                continue;
            }

            // One pixel of padding is added on each side of the run.
            final int markerLeft = prefixWidths[runStart] - 1;
            final int markerRight = prefixWidths[i] + 1;
            final int markerColor = chatutility$applyLineAlpha(runColor, lineAlpha);
            // Skips empty rectangles and colors whose alpha became 0 after scaling by lineAlpha.
            if (markerRight > markerLeft && markerColor >>> 24 != 0) {
                chatutility$fill(graphicsAccess, markerLeft, markerTop, markerRight, markerBottom, markerColor);
            }

            if (nextColor != 0) {
                runStart = i;
                runColor = nextColor;
            } else {
                runStart = -1;
                runColor = 0;
            }
        }
    }

    /**
     * Marks non-overlapping matches only, because the search resumes a full needle length after
     * each hit: "aa" in "aaa" marks indexes 0 and 1, not 2. Each range is clamped to
     * colors.length.
     */
    @Unique
    private static void chatutility$applyNeedle(String haystackLower, String needleLower, int markerColor, int priority,
                                               int[] colors, int[] priorities) {
        if (haystackLower == null || needleLower == null || needleLower.isBlank()) {
            return;
        }
        int start = 0;
        int step = Math.max(1, needleLower.length());
        while (start < haystackLower.length()) {
            int matchIndex = haystackLower.indexOf(needleLower, start);
            if (matchIndex < 0) {
                return;
            }
            int end = Math.min(colors.length, matchIndex + needleLower.length());
            for (int i = matchIndex; i < end; i++) {
                if (priority >= priorities[i]) {
                    priorities[i] = priority;
                    colors[i] = markerColor;
                }
            }
            start = matchIndex + step;
        }
    }

    /**
     * An alpha byte of 0 is read as fully opaque before scaling, so 0x00FF0000 with alpha 0.5
     * gives round(127.5) = 128 and returns 0x80FF0000.
     */
    @Unique
    private static int chatutility$applyLineAlpha(int argb, float alpha) {
        int baseAlpha = (argb >>> 24) & 0xFF;
        if (baseAlpha <= 0) {
            baseAlpha = 255;
        }
        int finalAlpha = Mth.clamp(Math.round(baseAlpha * alpha), 0, 255);
        return (finalAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Collects every code point in visiting order and discards style; null yields an empty string.
     */
    @Unique
    private static String chatutility$toPlainText(FormattedCharSequence sequence) {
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
     * Trims, lowercases and de-duplicates the configured words, keeping first-seen order, so ["
     * Foo", "foo", ""] becomes ["foo"]; customMarkerWord is used only when that list yields
     * nothing.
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
     * Reflection failures are swallowed, and so is a missing fill method, so a failed draw just
     * leaves that marker out.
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
     * Cache hits compare classes by identity. Public methods, including inherited ones, are
     * searched first, then the class's own declared methods, which are made accessible when
     * possible.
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
                if (!chatutility$isFillMethod(method)) {
                    continue;
                }
                method.trySetAccessible();
                resolved = method;
                break;
            }
        }

        chatutility$fillOwnerClass = ownerClass;
        chatutility$fillMethod = resolved;
        return resolved;
    }

    /**
     * Accepts either name only with exactly five int parameters, matching the x1, y1, x2, y2,
     * color arguments passed by chatutility$fill.
     */
    @Unique
    private static boolean chatutility$isFillMethod(Method method) {
        if (!("fill".equals(method.getName()) || "method_25294".equals(method.getName()))) {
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
