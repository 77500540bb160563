/*
 * Client-side chat state that decorates, classifies, merges and filters chat entries. When a
 * message is queued, onMessageQueued treats index 0 of the full message list as the newest entry.
 * It can swap that entry for a timestamped copy, and it folds a repeat of the entry below into one
 * line with a [×N] counter. Per-message metadata and pins live in identity-keyed collections.
 * Those entries are carried across each replacement by hand and pruned to the instances still in
 * the list. Metadata for entries that decorate never handled is inferred lazily from their text.
 * internalQueueEdit suppresses re-entry while this class edits the list itself.
 */
package JP.BrileTec.chatutility.state;

import JP.BrileTec.chatutility.config.ChatUtilityConfig;
import JP.BrileTec.chatutility.config.ChatUtilityConfigManager;
import JP.BrileTec.chatutility.mixin.client.ChatComponentAccessor;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.client.GuiMessageTag;
import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ChatUtilityState121 {
    /**
     * Cap on stored chat history, exposed unchanged through chatHistoryLimit.
     */
    private static final int CHAT_HISTORY_LIMIT = 16_384;
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Plain "<Name> text" chat; group 1 takes up to 64 characters other than '>'. For example,
     * "<Steve> hi" gives "Steve".
     */
    private static final Pattern PLAYER_CHAT_PATTERN = Pattern.compile("^<([^>]{1,64})>.*$");
    /**
     * One or more bracketed prefixes before "<Name>". For example, "[VIP] <Steve> hi" gives
     * "Steve".
     */
    private static final Pattern PREFIXED_PLAYER_CHAT_PATTERN = Pattern.compile("^(?:\\[[^\\]]+]\\s*)+<([^>]{1,64})>.*$");
    /**
     * Colon style with optional bracket prefixes and a 1 to 16 character name. Whitespace is
     * required after the colon, so "[Admin] Alex: hello" gives "Alex" but "Alex:hello" does not
     * match.
     */
    private static final Pattern COLON_PLAYER_CHAT_PATTERN = Pattern.compile("^(?:\\[[^\\]]+]\\s*)*([A-Za-z0-9_]{1,16})\\s*:\\s+.+$");
    /**
     * Bracketed whisper header such as "[from Alex]" or "[TO Alex]". It is used with find(), so
     * only the start of the text matters.
     */
    private static final Pattern DM_BRACKET_PATTERN = Pattern.compile("^\\[(?:from|to)\\s+([^\\]]+)]", Pattern.CASE_INSENSITIVE);
    /**
     * Arrow whisper header such as "Alex -> Bob: hi"; group 1 is the first non-space run, here
     * "Alex".
     */
    private static final Pattern DM_ARROW_PATTERN = Pattern.compile("^([^\\s]{1,64})\\s*(?:->|→)\\s*[^:]+:");
    private static final Pattern PLAYER_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{1,16}$");
    private static final Pattern NAME_TOKEN_PATTERN = Pattern.compile("[A-Za-z0-9_]{1,16}");
    /**
     * Section-sign formatting codes, which are removed before any pattern matching on raw text.
     */
    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("(?i)§[0-9A-FK-OR]");
    private static final Pattern TEAM_PREFIX_PATTERN = Pattern.compile(
            "^(?:\\[[^\\]]+]\\s*)*(?:\\[(team|party|guild|clan|t|チーム)]|\\((team|party|guild|clan)\\))\\s*.*$"
    );
    /**
     * The exact " [×N]" tail that appendSpamSuffix produces, anchored at the end of the text.
     */
    private static final Pattern SPAM_SUFFIX_PATTERN = Pattern.compile("\\s\\[×(\\d+)]$");
    /**
     * Lowercased words that extractLikelyPlayerToken skips so that it does not pick a channel or
     * role word as the sender.
     */
    private static final Set<String> NON_PLAYER_TOKENS = Set.of(
            "from",
            "to",
            "team",
            "party",
            "guild",
            "clan",
            "server",
            "system",
            "admin",
            "helper",
            "mod",
            "msg",
            "dm",
            "you",
            "all"
    );
    /**
     * Keyed by GuiMessage instance rather than equality, so two entries with identical content
     * keep separate metadata. Any code that replaces an entry with a new GuiMessage must move or
     * rebuild its entry here.
     */
    private static final Map<GuiMessage, MessageMeta> MESSAGE_META = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Pinned entries, also by identity. A pin survives a replacement only because onMessageQueued
     * moves it to the new instance.
     */
    private static final Set<GuiMessage> PINNED_MESSAGES = Collections.newSetFromMap(new IdentityHashMap<>());

    private static ChatTab selectedTab = ChatTab.ALL;
    /**
     * One-shot handoff slot; consumePendingChatInput returns it once and clears it.
     */
    private static String pendingChatInput = null;
    /**
     * True only while this class rewrites the message list. onMessageQueued and
     * refreshSelectedFilterIfNeeded return early during that time, so their own edits do not
     * trigger another round.
     */
    private static boolean internalQueueEdit = false;

    private ChatUtilityState121() {}

    public static void resetRuntimeState() {
        MESSAGE_META.clear();
        PINNED_MESSAGES.clear();
        selectedTab = ChatTab.ALL;
        pendingChatInput = null;
        internalQueueEdit = false;
    }

    public static int chatHistoryLimit() {
        return CHAT_HISTORY_LIMIT;
    }

    /**
     * Runs after a message is queued. It replaces the newest entry with its decorated form,
     * records metadata, then may merge it into the entry below when both have the same normalized
     * text. It ends by pruning stale state and refreshing the visible lines when a filtered tab is
     * active. Empty lists and calls made during the class's own edits are ignored.
     */
    public static void onMessageQueued(ChatComponent chatComponent, GuiMessage queuedMessage) {
        if (chatComponent == null || queuedMessage == null || internalQueueEdit) {
            return;
        }

        ChatComponentAccessor accessor = (ChatComponentAccessor) chatComponent;
        List<GuiMessage> allMessages = accessor.chatutility$getAllMessages();
        if (allMessages.isEmpty()) {
            return;
        }

        // Index 0 is taken as the entry just added; the spam merge below likewise treats index 1
        // as the one before it.
        GuiMessage newest = allMessages.get(0);
        DecoratedResult decoratedResult = decorate(newest);
        GuiMessage decoratedMessage = newest;
        // With timestamps off, buildDecoratedMessage returns the same content, so the equality
        // check holds and no replacement is made.
        if (!newest.content().equals(decoratedResult.decoratedComponent())) {
            decoratedMessage = new GuiMessage(
                    newest.addedTime(),
                    decoratedResult.decoratedComponent(),
                    newest.signature(),
                    newest.tag()
            );

            // The pin is read before the swap because the set is identity-based and the old
            // instance is about to leave the list.
            boolean pinned = PINNED_MESSAGES.remove(newest);
            // Setting the flag before set and refresh means any nested queue callback returns at
            // once; finally clears it even if the refresh throws.
            internalQueueEdit = true;
            try {
                allMessages.set(0, decoratedMessage);
                accessor.chatutility$refreshTrimmedMessages();
            } finally {
                internalQueueEdit = false;
            }

            if (pinned) {
                PINNED_MESSAGES.add(decoratedMessage);
            }
            MESSAGE_META.remove(newest);
        }

        MESSAGE_META.put(decoratedMessage, decoratedResult.meta());

        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        // A merge needs a previous entry, so a list with one message skips this block.
        if (config.spamCompactionEnabled && allMessages.size() >= 2) {
            GuiMessage previous = allMessages.get(1);
            MessageMeta previousMeta = MESSAGE_META.get(previous);
            // The previous entry may have no metadata, for example if it was added while this
            // state was reset. It is inferred from its text, which also recovers an existing [×N]
            // count.
            if (previousMeta == null) {
                previousMeta = inferMeta(previous);
                MESSAGE_META.put(previous, previousMeta);
            }

            // Merge a repeated message into the previous entry and bump its [×N] counter
            if (isSameSpamGroup(previousMeta, decoratedResult.meta())) {
                // Example: the previous entry shows "hi [×2]" with spamCount 2, and a new "hi"
                // arrives. mergedCount is 3 and the content becomes the base "hi" plus " [×3]".
                // Building from the base stops suffixes from stacking.
                int mergedCount = previousMeta.spamCount() + 1;
                Component mergedContent = appendSpamSuffix(previousMeta.baseComponent(), mergedCount);
                GuiMessage mergedMessage = new GuiMessage(
                        previous.addedTime(),
                        mergedContent,
                        previous.signature(),
                        previous.tag()
                );

                // Both pins are removed, but only the previous entry's pin is carried to the
                // merged entry; a pin on the brand-new message is dropped.
                boolean previousPinned = PINNED_MESSAGES.remove(previous);
                PINNED_MESSAGES.remove(decoratedMessage);
                MESSAGE_META.remove(previous);
                MESSAGE_META.remove(decoratedMessage);

                internalQueueEdit = true;
                try {
                    // Index 1 is replaced before index 0 is removed; after the removal the merged
                    // entry sits at index 0. Removing first would shift the list so that index 1
                    // pointed at an older message.
                    allMessages.set(1, mergedMessage);
                    allMessages.remove(0);
                    accessor.chatutility$refreshTrimmedMessages();
                } finally {
                    internalQueueEdit = false;
                }

                MessageMeta mergedMeta = previousMeta.withSpamCount(mergedCount);
                MESSAGE_META.put(mergedMessage, mergedMeta);
                if (previousPinned) {
                    PINNED_MESSAGES.add(mergedMessage);
                }
            }
        }

        // Clears metadata and pins for instances no longer in the list, including the two just
        // replaced.
        pruneMeta(allMessages);
        refreshSelectedFilterIfNeeded(accessor);
    }

    /**
     * Drops all per-message state but leaves the selected tab and pending input unchanged.
     */
    public static void onChatCleared() {
        MESSAGE_META.clear();
        PINNED_MESSAGES.clear();
    }

    public static ChatTab getSelectedTab() {
        return selectedTab;
    }

    /**
     * Null falls back to ALL, so selectedTab is never null.
     */
    public static void setSelectedTab(ChatTab tab) {
        selectedTab = tab == null ? ChatTab.ALL : tab;
    }

    public static void applyVisibleFilter(ChatComponent chatComponent) {
        if (chatComponent == null) {
            return;
        }
        ((ChatComponentAccessor) chatComponent).chatutility$refreshTrimmedMessages();
    }

    /**
     * Tab predicate, also passed to the resolver in findMessageAtCursor. ALL shows everything and
     * PIN shows only pinned instances. Other tabs use cached metadata, computed and stored on
     * first use. WHITELISTS requires both player chat and a whitelisted sender. Messages
     * categorized NORMAL show only on tabs that do not check the category.
     */
    public static boolean isMessageVisible(GuiMessage message) {
        if (selectedTab == ChatTab.ALL) {
            return true;
        }

        if (selectedTab == ChatTab.PIN) {
            return PINNED_MESSAGES.contains(message);
        }

        MessageMeta meta = MESSAGE_META.get(message);
        if (meta == null) {
            meta = inferMeta(message);
            MESSAGE_META.put(message, meta);
        }

        return switch (selectedTab) {
            case PLAYER -> meta.playerMessage();
            case TEAM -> meta.category() == ChatCategory.TEAM;
            case DM -> meta.category() == ChatCategory.DM;
            case SERVER -> meta.category() == ChatCategory.SERVER;
            case CMD -> meta.category() == ChatCategory.CMD;
            case WHITELISTS -> meta.playerMessage() && isSenderWhitelisted(meta.sender());
            default -> true;
        };
    }

    @SuppressWarnings("null")
    @Nullable
    public static GuiMessage findMessageAtCursor(double mouseX, double mouseY) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.gui == null) {
            return null;
        }

        ChatComponent chatComponent = client.gui.getChat();
        ChatComponentAccessor accessor = (ChatComponentAccessor) chatComponent;
        List<GuiMessage.Line> trimmedMessages = accessor.chatutility$getTrimmedMessages();
        if (trimmedMessages.isEmpty()) {
            return null;
        }

        int scrollPos = accessor.chatutility$getChatScrollbarPos();
        // Example: 30 trimmed lines, scroll 25 and 10 lines per page give min(5, 10) = 5 visible
        // lines. A scroll at or past the end gives 0 or less and returns null.
        int visibleCount = Math.min(trimmedMessages.size() - scrollPos, chatComponent.getLinesPerPage());
        if (visibleCount <= 0) {
            return null;
        }

        double scale = client.options.chatScale().get();
        // Guards the divisions below against a zero scale.
        if (scale <= 0.0) {
            scale = 1.0;
        }

        double chatWidth = client.options.chatWidth().get();
        int width = Mth.ceil(ChatComponent.getWidth(chatWidth) / scale);

        // The cursor may sit up to 4 scaled pixels outside either side of the chat width and still
        // count.
        double scaledX = mouseX / scale - 4.0;
        if (scaledX < -4.0 || scaledX > width + 4.0) {
            return null;
        }

        double lineSpacing = client.options.chatLineSpacing().get();
        // The cast truncates; for example, spacing 0.5 gives 9 × 1.5 = 13.5, so rows are 13 high.
        int lineHeight = (int) (9.0 * (lineSpacing + 1.0));
        int baseY = Mth.floor((client.getWindow().getGuiScaledHeight() - 40.0) / scale);
        double scaledY = mouseY / scale;

        for (int lineIndex = visibleCount - 1; lineIndex >= 0; lineIndex--) {
            // Visible row index plus scroll offset gives the index into the trimmed line list.
            int listIndex = lineIndex + scrollPos;
            if (listIndex < 0 || listIndex >= trimmedMessages.size()) {
                continue;
            }

            int bottomY = baseY - lineIndex * lineHeight;
            int topY = bottomY - lineHeight;
            // Each row spans the half-open interval above its bottom, so a point on a shared
            // border belongs to the lower row.
            if (scaledY > topY && scaledY <= bottomY) {
                return ChatMessageIdentityResolver.resolveTrimmedLine(accessor.chatutility$getAllMessages(),
                        ChatUtilityState121::isMessageVisible, trimmedMessages, GuiMessage.Line::endOfEntry, listIndex);
            }
        }

        return null;
    }

    /**
     * Pins by identity, then refreshes the visible lines and resets the scroll so the PIN tab
     * updates at once; null is ignored.
     */
    public static void pinMessage(@Nullable GuiMessage message) {
        if (message == null) {
            return;
        }
        PINNED_MESSAGES.add(message);
        refreshChatFilterIfPossible();
    }

    public static void unpinMessage(@Nullable GuiMessage message) {
        if (message == null) {
            return;
        }
        PINNED_MESSAGES.remove(message);
        refreshChatFilterIfPossible();
    }

    public static boolean isPinned(@Nullable GuiMessage message) {
        return message != null && PINNED_MESSAGES.contains(message);
    }

    /**
     * Plain text of the entry's current content, which includes any timestamp and [×N] suffix;
     * empty for null.
     */
    public static String messageText(@Nullable GuiMessage message) {
        if (message == null || message.content() == null) {
            return "";
        }
        return message.content().getString();
    }

    /**
     * Returns the sender only when the metadata marks it as a player message from someone other
     * than the local player; otherwise null.
     */
    @Nullable
    public static String dmTargetFor(@Nullable GuiMessage message) {
        if (message == null) {
            return null;
        }

        MessageMeta meta = MESSAGE_META.get(message);
        if (meta == null) {
            meta = inferMeta(message);
            MESSAGE_META.put(message, meta);
        }

        if (!meta.dmAvailable()) {
            return null;
        }

        return meta.sender();
    }

    /**
     * Sender as extracted from the text or translation arguments; it can be null or, from some
     * patterns, not a valid player name.
     */
    @Nullable
    public static String senderFor(@Nullable GuiMessage message) {
        if (message == null) {
            return null;
        }
        MessageMeta meta = MESSAGE_META.get(message);
        if (meta == null) {
            meta = inferMeta(message);
            MESSAGE_META.put(message, meta);
        }
        return meta.sender();
    }

    public static boolean isPlayerMessage(@Nullable GuiMessage message) {
        if (message == null) {
            return false;
        }
        MessageMeta meta = MESSAGE_META.get(message);
        if (meta == null) {
            meta = inferMeta(message);
            MESSAGE_META.put(message, meta);
        }
        return meta.playerMessage();
    }

    /**
     * Whitelist entries are compared in trimmed lowercase form; for example, sender "Steve "
     * matches a stored "steve". Names that fail the player-name rule never match.
     */
    public static boolean isSenderWhitelisted(@Nullable String sender) {
        if (!isLikelyPlayerName(sender)) {
            return false;
        }
        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        if (config.whitelistPlayers == null || config.whitelistPlayers.isEmpty()) {
            return false;
        }
        return config.whitelistPlayers.contains(sender.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Adds or removes the message sender's lowercased name, sanitizes and saves the config, then
     * refreshes the chat. Returns true only when the name was added; it returns false on removal
     * or when no player-like sender is found.
     */
    public static boolean toggleWhitelistForMessage(@Nullable GuiMessage message) {
        String sender = senderFor(message);
        if (!isLikelyPlayerName(sender)) {
            return false;
        }

        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        if (config.whitelistPlayers == null) {
            config.whitelistPlayers = new ArrayList<>();
        }

        String key = sender.trim().toLowerCase(Locale.ROOT);
        boolean added;
        if (config.whitelistPlayers.contains(key)) {
            config.whitelistPlayers.remove(key);
            added = false;
        } else {
            config.whitelistPlayers.add(key);
            added = true;
        }

        config.sanitize();
        ChatUtilityConfigManager.save();
        refreshChatFilterIfPossible();
        return added;
    }

    public static void queuePendingChatInput(@Nullable String value) {
        pendingChatInput = value;
    }

    /**
     * Read-and-clear, so a second call without a new queuePendingChatInput returns null.
     */
    @Nullable
    public static String consumePendingChatInput() {
        String value = pendingChatInput;
        pendingChatInput = null;
        return value;
    }

    /**
     * Formats the local player position. With decimals it gives two places, for example "12.35
     * 64.00 -3.50". Otherwise each value is floored, so -3.5 becomes -4. Locale.ROOT keeps '.' as
     * the decimal mark. Returns empty text when there is no player.
     */
    public static String formatCurrentCoordinates() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            return "";
        }

        ChatUtilityConfig config = ChatUtilityConfigManager.get();
        if (config.coordinateDecimalEnabled) {
            return String.format(Locale.ROOT, "%.2f %.2f %.2f",
                    client.player.getX(),
                    client.player.getY(),
                    client.player.getZ());
        }

        return String.format(Locale.ROOT, "%d %d %d",
                Mth.floor(client.player.getX()),
                Mth.floor(client.player.getY()),
                Mth.floor(client.player.getZ()));
    }

    /**
     * Builds the display component and metadata for a newly queued message and may play the
     * mention sound. All matching uses the undecorated content, so the timestamp never affects
     * sender or category. spamCount starts at 1, and the stored base is the decorated component,
     * so later merges put the suffix after the timestamp.
     */
    private static DecoratedResult decorate(GuiMessage message) {
        ChatUtilityConfig config = ChatUtilityConfigManager.get();

        String rawText = message.content().getString();
        String lowered = rawText.toLowerCase(Locale.ROOT);
        String selfName = selfName();
        String selfNameLower = selfName.toLowerCase(Locale.ROOT);
        String sender = extractSender(message.content(), rawText);
        // A message counts as from self only when a sender was found and equals the local name
        // ignoring case; this suppresses notifications for one's own lines.
        boolean fromSelf = sender != null && !selfName.isBlank() && sender.equalsIgnoreCase(selfName);

        // Substring match, so the own name also hits inside longer words; a blank self name
        // disables it.
        boolean ownNameHit = !selfName.isBlank() && lowered.contains(selfNameLower);
        boolean customMarkerHit = false;
        List<String> customMarkerNeedles = collectCustomMarkerNeedles(config);
        for (String needle : customMarkerNeedles) {
            if (!needle.isBlank() && lowered.contains(needle)) {
                customMarkerHit = true;
                break;
            }
        }

        boolean shouldPlayNotification = !fromSelf && ((config.ownNameNotificationEnabled && ownNameHit)
                || (config.customMarkerNotificationEnabled && customMarkerHit));
        if (shouldPlayNotification) {
            playMentionSound();
        }

        Component decoratedComponent = buildDecoratedMessage(message.content(), config);
        ChatCategory category = classify(message.content(), rawText, lowered, sender, message.tag());
        String normalizedSender = normalizeSenderKey(sender);
        String normalizedText = normalizeMessageForKey(rawText);
        boolean playerMessage = isLikelyPlayerName(sender) || looksLikePlayerChat(rawText);
        // A direct message is offered only for player chat with a non-blank sender that is not the
        // local player.
        boolean dmAvailable = playerMessage && sender != null && !sender.isBlank() && !sender.equalsIgnoreCase(selfName);

        MessageMeta meta = new MessageMeta(
                normalizedText,
                normalizedSender,
                category,
                sender,
                decoratedComponent.copy(),
                1,
                dmAvailable,
                playerMessage);
        return new DecoratedResult(decoratedComponent, meta);
    }

    /**
     * With timestamps on, prepends a literal such as "[14:05]" with no separating space to a copy
     * of the original; otherwise the original instance is returned unchanged.
     */
    private static Component buildDecoratedMessage(Component original, ChatUtilityConfig config) {
        if (!config.timestampEnabled) {
            return original;
        }

        Component timestamp = Component.literal("[" + LocalTime.now().format(TIME_FORMATTER) + "]")
                .withStyle(style -> style.withColor(0xAAAAAA));
        return timestamp.append(original.copy());
    }

    /**
     * Works on a copy so the stored base component stays free of suffixes for the next merge.
     */
    private static Component appendSpamSuffix(Component baseComponent, int count) {
        Component suffix = Component.literal(" [×" + count + "]")
                .withStyle(style -> style.withColor(0xC0C0C0));
        return baseComponent.copy().append(suffix);
    }

    /**
     * Does nothing when no local player exists.
     */
    private static void playMentionSound() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            return;
        }

        client.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.45f, 1.2f);
    }

    /**
     * Empty text when there is no player; callers treat a blank name as unknown and skip self
     * checks.
     */
    private static String selfName() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            return "";
        }
        String value = client.player.getName().getString();
        return value == null ? "" : value;
    }

    /**
     * Returns trimmed, lowercased, de-duplicated marker words. The single customMarkerWord is used
     * only when the list yields none, and an empty list is returned when markers are disabled or
     * the config is null.
     */
    private static List<String> collectCustomMarkerNeedles(@Nullable ChatUtilityConfig config) {
        if (config == null || !config.customMarkerEnabled) {
            return List.of();
        }

        List<String> needles = new ArrayList<>();
        if (config.customMarkerWords != null) {
            for (String word : config.customMarkerWords) {
                if (word == null) {
                    continue;
                }
                String normalized = word.trim().toLowerCase(Locale.ROOT);
                if (!normalized.isBlank() && !needles.contains(normalized)) {
                    needles.add(normalized);
                }
            }
        }

        if (needles.isEmpty() && config.customMarkerWord != null) {
            String legacy = config.customMarkerWord.trim().toLowerCase(Locale.ROOT);
            if (!legacy.isBlank()) {
                needles.add(legacy);
            }
        }

        return needles;
    }

    /**
     * Precedence is DM, then TEAM, then CMD, then player chat as NORMAL, then a system tag as
     * SERVER. For example, "[team] alex -> bob: hi" is DM because of " -> ". Player-looking text
     * stays NORMAL even when tagged as system, and untagged non-player text is also NORMAL.
     */
    private static ChatCategory classify(@Nullable Component content, String rawText, String loweredText, @Nullable String sender, @Nullable GuiMessageTag tag) {
        String lowered = loweredText == null ? "" : loweredText;
        String key = translationKey(content);

        if (isDmKey(key) || looksLikeDm(lowered)) {
            return ChatCategory.DM;
        }
        if (isTeamKey(key) || looksLikeTeam(lowered)) {
            return ChatCategory.TEAM;
        }
        if (isCommandKey(key) || looksLikeCommand(lowered)) {
            return ChatCategory.CMD;
        }
        if (isLikelyPlayerName(sender) || looksLikePlayerChat(rawText)) {
            return ChatCategory.NORMAL;
        }
        if (isSystemTag(tag)) {
            return ChatCategory.SERVER;
        }
        return ChatCategory.NORMAL;
    }

    private static boolean isSystemTag(@Nullable GuiMessageTag tag) {
        return tag != null && (tag.equals(GuiMessageTag.system()) || tag.equals(GuiMessageTag.systemSinglePlayer()));
    }

    /**
     * Matches after removing codes and a leading timestamp. For example, "[12:30] [team] alex: hi"
     * becomes "[team] alex: hi", which matches. The input is already lowercase, matching the
     * pattern's lowercase alternatives.
     */
    private static boolean looksLikeTeam(String loweredText) {
        if (loweredText == null || loweredText.isBlank()) {
            return false;
        }

        String normalized = stripTimestampPrefix(stripColorCodes(loweredText)).trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return false;
        }

        return TEAM_PREFIX_PATTERN.matcher(normalized).matches();
    }

    /**
     * Substring heuristics on lowercased text; any " -> " or arrow anywhere is enough to count as
     * a direct message.
     */
    private static boolean looksLikeDm(String loweredText) {
        return loweredText.contains(" whispers ")
                || loweredText.contains(" whispered ")
                || loweredText.contains(" tells you ")
                || loweredText.startsWith("[from ")
                || loweredText.startsWith("[to ")
                || loweredText.startsWith("from ")
                || loweredText.startsWith("to ")
                || loweredText.contains(" -> ")
                || loweredText.contains("→")
                || loweredText.contains("ささやき")
                || loweredText.contains("私信");
    }

    /**
     * Text starting with "/" or containing permission and usage phrases counts as command output.
     * Several checks match any occurrence, so ordinary chat containing those words is also
     * classified CMD unless DM or TEAM matched first.
     */
    private static boolean looksLikeCommand(String loweredText) {
        return loweredText.startsWith("/")
                || loweredText.startsWith("server: ")
                || loweredText.startsWith("[server: ")
                || loweredText.startsWith("[cmd] ")
                || loweredText.contains(" executed command ")
                || loweredText.contains(" command executed ")
                || loweredText.contains("usage: /")
                || loweredText.contains("unknown command")
                || loweredText.contains("unknown or incomplete command")
                || loweredText.contains("you do not have permission")
                || loweredText.contains("not have permission")
                || loweredText.contains("権限がありません")
                || loweredText.contains("実行しました")
                || loweredText.contains("テレポート")
                || loweredText.contains("ゲームモード")
                || loweredText.contains("付与しました")
                || loweredText.contains("コマンド");
    }

    /**
     * Keys arrive lowercased from translationKey; blank keys never match.
     */
    private static boolean isDmKey(String key) {
        if (key == null || key.isBlank()) {
            return false;
        }
        return key.contains("message.display")
                || key.contains("whisper")
                || key.contains(".dm.")
                || key.contains("chat.type.text.sent");
    }

    private static boolean isTeamKey(String key) {
        if (key == null || key.isBlank()) {
            return false;
        }
        return key.contains(".team.") || key.contains(".party.") || key.contains(".guild.") || key.contains(".clan.");
    }

    /**
     * Prefix checks for command-related keys plus any key containing ".command.".
     */
    private static boolean isCommandKey(String key) {
        if (key == null || key.isBlank()) {
            return false;
        }

        return key.startsWith("commands.")
                || key.startsWith("argument.")
                || key.startsWith("parsing.")
                || key.startsWith("chat.type.admin")
                || key.contains(".command.");
    }

    /**
     * Strips codes and a leading timestamp, then accepts any of the three player chat shapes.
     */
    private static boolean looksLikePlayerChat(String rawText) {
        if (rawText == null) {
            return false;
        }
        String text = stripTimestampPrefix(stripColorCodes(rawText)).trim();
        if (text.isEmpty()) {
            return false;
        }
        return PLAYER_CHAT_PATTERN.matcher(text).matches()
                || PREFIXED_PLAYER_CHAT_PATTERN.matcher(text).matches()
                || COLON_PLAYER_CHAT_PATTERN.matcher(text).matches();
    }

    /**
     * Tries translation arguments first: argument 1 for team keys, then argument 0 for direct
     * message or "chat.type" keys, each kept only if it is name-like. It then tries the text
     * patterns in a fixed order and finally the last name-like token. The angle-bracket and
     * whisper patterns return their group without the 16-character name check.
     */
    @Nullable
    private static String extractSender(@Nullable Component content, @Nullable String rawText) {
        String key = translationKey(content);
        Object[] args = translationArgs(content);
        if (args.length > 0) {
            if (isTeamKey(key) && args.length > 1) {
                String senderFromTeam = sanitizeSender(argText(args[1]));
                if (isLikelyPlayerName(senderFromTeam)) {
                    return senderFromTeam;
                }
            }

            if (isDmKey(key) || key.startsWith("chat.type")) {
                String senderFromFirstArg = sanitizeSender(argText(args[0]));
                if (isLikelyPlayerName(senderFromFirstArg)) {
                    return senderFromFirstArg;
                }
            }
        }

        if (rawText == null) {
            return null;
        }

        String text = stripTimestampPrefix(stripColorCodes(rawText)).trim();
        if (text.isEmpty()) {
            return null;
        }

        Matcher prefixedPlayerMatcher = PREFIXED_PLAYER_CHAT_PATTERN.matcher(text);
        if (prefixedPlayerMatcher.matches()) {
            String candidate = sanitizeSender(prefixedPlayerMatcher.group(1));
            if (isLikelyPlayerName(candidate)) {
                return candidate;
            }
        }

        Matcher playerMatcher = PLAYER_CHAT_PATTERN.matcher(text);
        if (playerMatcher.matches()) {
            return playerMatcher.group(1).trim();
        }

        Matcher colonPlayerMatcher = COLON_PLAYER_CHAT_PATTERN.matcher(text);
        if (colonPlayerMatcher.matches()) {
            String candidate = sanitizeSender(colonPlayerMatcher.group(1));
            if (isLikelyPlayerName(candidate)) {
                return candidate;
            }
        }

        Matcher dmMatcher = DM_BRACKET_PATTERN.matcher(text);
        if (dmMatcher.find()) {
            return dmMatcher.group(1).trim();
        }

        Matcher arrowMatcher = DM_ARROW_PATTERN.matcher(text);
        if (arrowMatcher.find()) {
            return arrowMatcher.group(1).trim();
        }

        // Last resort, only for text with a bracket, '<' or ':'. For example, "[Team] Alex" skips
        // "team" and returns "Alex".
        if (text.startsWith("[") || text.contains("<") || text.contains(":")) {
            String candidate = extractLikelyPlayerToken(text);
            if (isLikelyPlayerName(candidate)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Removes a leading bracket group only when it starts with a digit, the text has at least 7
     * characters and something follows the first ']'. For example, "[14:05]<Steve> hi" becomes
     * "<Steve> hi", while a bare "[14:05]" is returned unchanged.
     */
    private static String stripTimestampPrefix(String text) {
        if (text == null) {
            return "";
        }
        if (text.startsWith("[") && text.length() >= 7 && Character.isDigit(text.charAt(1))) {
            int close = text.indexOf(']');
            if (close >= 0 && close + 1 < text.length()) {
                return text.substring(close + 1);
            }
        }
        return text;
    }

    private static String stripColorCodes(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return COLOR_CODE_PATTERN.matcher(text).replaceAll("");
    }

    /**
     * Lowercased key of translatable content, or empty text, so callers can test it without null
     * checks.
     */
    private static String translationKey(@Nullable Component component) {
        if (component == null) {
            return "";
        }
        ComponentContents contents = component.getContents();
        if (contents instanceof TranslatableContents translatableContents) {
            String key = translatableContents.getKey();
            return key == null ? "" : key.toLowerCase(Locale.ROOT);
        }
        return "";
    }

    /**
     * Never returns null, which lets callers check the length directly.
     */
    private static Object[] translationArgs(@Nullable Component component) {
        if (component == null) {
            return new Object[0];
        }
        ComponentContents contents = component.getContents();
        if (contents instanceof TranslatableContents translatableContents) {
            Object[] args = translatableContents.getArgs();
            return args == null ? new Object[0] : args;
        }
        return new Object[0];
    }

    private static String argText(@Nullable Object arg) {
        if (arg == null) {
            return "";
        }
        if (arg instanceof Component componentArg) {
            return componentArg.getString();
        }
        return String.valueOf(arg);
    }

    /**
     * Normalizes one argument or group: codes are removed, "<Steve>" becomes "Steve" and "Steve:"
     * becomes "Steve". If the result is still not name-like it tries the last name token, and
     * otherwise returns the cleaned value, so callers must check it again.
     */
    @Nullable
    private static String sanitizeSender(@Nullable String sender) {
        if (sender == null) {
            return null;
        }
        String value = stripColorCodes(sender).trim();
        if (value.startsWith("<") && value.endsWith(">") && value.length() > 2) {
            value = value.substring(1, value.length() - 1).trim();
        }
        if (value.endsWith(":")) {
            value = value.substring(0, value.length() - 1).trim();
        }
        if (isLikelyPlayerName(value)) {
            return value;
        }
        String candidate = extractLikelyPlayerToken(value);
        if (isLikelyPlayerName(candidate)) {
            return candidate;
        }
        return value;
    }

    /**
     * Returns the last qualifying token, not the first. For example, "from Alex" gives "Alex". A
     * word run longer than 16 characters is split by the pattern into 16-character pieces.
     */
    @Nullable
    private static String extractLikelyPlayerToken(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        Matcher matcher = NAME_TOKEN_PATTERN.matcher(text);
        String candidate = null;
        while (matcher.find()) {
            String token = matcher.group();
            if (token == null || token.isBlank()) {
                continue;
            }
            String lowered = token.toLowerCase(Locale.ROOT);
            if (NON_PLAYER_TOKENS.contains(lowered)) {
                continue;
            }
            candidate = token;
        }
        return candidate;
    }

    /**
     * Trims, then requires 1 to 16 letters, digits or underscores.
     */
    private static boolean isLikelyPlayerName(@Nullable String sender) {
        if (sender == null) {
            return false;
        }
        String trimmed = sender.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        return PLAYER_NAME_PATTERN.matcher(trimmed).matches();
    }

    /**
     * Rebuilds metadata from an existing entry's content without playing sounds. The [×N] tail is
     * removed before sender extraction and text normalization, so a merged entry compares equal to
     * a fresh repeat, and the count is read back from that tail.
     */
    private static MessageMeta inferMeta(@Nullable GuiMessage message) {
        String text = message == null || message.content() == null ? "" : message.content().getString();
        String stripped = stripSpamSuffix(text);
        int spamCount = parseSpamCount(text);
        String sender = extractSender(message.content(), stripped);
        String normalizedSender = normalizeSenderKey(sender);
        String normalizedText = normalizeMessageForKey(stripped);
        String selfName = selfName();
        boolean dmAvailable = isLikelyPlayerName(sender) && sender != null && !sender.isBlank()
                && !sender.equalsIgnoreCase(selfName);
        boolean playerMessage = isLikelyPlayerName(sender) || looksLikePlayerChat(stripped);
        // The base component leaves out a [×N] suffix that appendSpamSuffix added as the last sibling.
        MutableComponent baseComponent = message.content().copy();
        List<Component> siblings = baseComponent.getSiblings();
        // Only the last sibling is checked, and only when its whole text is the suffix, which
        // matches how appendSpamSuffix attaches it.
        if (!siblings.isEmpty() && SPAM_SUFFIX_PATTERN.matcher(siblings.get(siblings.size() - 1).getString()).matches()) {
            siblings.remove(siblings.size() - 1);
        }
        return new MessageMeta(
                normalizedText,
                normalizedSender,
                classify(message.content(), stripped, stripped.toLowerCase(Locale.ROOT), sender, message.tag()),
                sender,
                baseComponent,
                spamCount,
                dmAvailable,
                playerMessage);
    }

    /**
     * Requires equal normalized text. A blank sender key on either side counts as a match; for
     * example, "hi" from Alex merges with an identical "hi" that has no recognizable sender.
     */
    private static boolean isSameSpamGroup(MessageMeta previousMeta, MessageMeta currentMeta) {
        if (previousMeta == null || currentMeta == null) {
            return false;
        }

        if (!previousMeta.normalizedText().equals(currentMeta.normalizedText())) {
            return false;
        }

        String previousSender = previousMeta.normalizedSender();
        String currentSender = currentMeta.normalizedSender();
        if (previousSender.isBlank() || currentSender.isBlank()) {
            return true;
        }
        return previousSender.equals(currentSender);
    }

    /**
     * Empty text for anything that is not a player name, which isSameSpamGroup treats as unknown.
     */
    private static String normalizeSenderKey(@Nullable String sender) {
        if (!isLikelyPlayerName(sender)) {
            return "";
        }
        return sender.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Example: "  Hello   World " becomes "hello world", so spacing and case differences still
     * merge.
     */
    private static String normalizeMessageForKey(@Nullable String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    /**
     * Example: "hi [×3]" gives 3. A missing tail, 0 or a number too large for an int all give 1.
     */
    private static int parseSpamCount(@Nullable String text) {
        if (text == null) {
            return 1;
        }

        Matcher matcher = SPAM_SUFFIX_PATTERN.matcher(text);
        if (!matcher.find()) {
            return 1;
        }

        try {
            return Math.max(1, Integer.parseInt(matcher.group(1)));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    private static String stripSpamSuffix(@Nullable String text) {
        if (text == null) {
            return "";
        }
        return SPAM_SUFFIX_PATTERN.matcher(text).replaceFirst("");
    }

    /**
     * Identity membership keeps replaced instances from lingering even when an equal-content copy
     * is still present. A null list clears everything.
     */
    private static void pruneMeta(List<GuiMessage> allMessages) {
        if (allMessages == null) {
            MESSAGE_META.clear();
            PINNED_MESSAGES.clear();
            return;
        }

        IdentityHashMap<GuiMessage, Boolean> activeSet = new IdentityHashMap<>();
        for (GuiMessage message : allMessages) {
            activeSet.put(message, Boolean.TRUE);
        }

        MESSAGE_META.keySet().removeIf(message -> !activeSet.containsKey(message));
        PINNED_MESSAGES.removeIf(message -> !activeSet.containsKey(message));
    }

    /**
     * Refreshes the chat's visible lines and scrolls back to the bottom; nothing happens without a
     * client GUI.
     */
    private static void refreshChatFilterIfPossible() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.gui == null) {
            return;
        }

        ChatComponent chat = client.gui.getChat();
        applyVisibleFilter(chat);
        chat.resetChatScroll();
    }

    /**
     * Re-filters only when a tab other than ALL is selected, and never during the class's own list
     * edits.
     */
    private static void refreshSelectedFilterIfNeeded(@Nullable ChatComponentAccessor accessor) {
        if (selectedTab == ChatTab.ALL || accessor == null || internalQueueEdit) {
            return;
        }
        accessor.chatutility$refreshTrimmedMessages();
    }

    @Environment(EnvType.CLIENT)
    private enum ChatCategory {
        NORMAL,
        TEAM,
        DM,
        SERVER,
        CMD
    }

    @Environment(EnvType.CLIENT)
    private record MessageMeta(
            String normalizedText,
            String normalizedSender,
            ChatCategory category,
            @Nullable String sender,
            Component baseComponent,
            int spamCount,
            boolean dmAvailable,
            boolean playerMessage) {
        /**
         * Copies every field but the count, which is clamped to at least 1.
         */
        private MessageMeta withSpamCount(int nextCount) {
            return new MessageMeta(
                    normalizedText,
                    normalizedSender,
                    category,
                    sender,
                    baseComponent,
                    Math.max(1, nextCount),
                    dmAvailable,
                    playerMessage);
        }
    }

    @Environment(EnvType.CLIENT)
    private record DecoratedResult(Component decoratedComponent, MessageMeta meta) {}
}
