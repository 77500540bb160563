/*
 * Mutable settings object for the chat features, with each public field initialized to its
 * default. copy builds an independent instance with new list objects. sanitize normalizes an
 * instance in place: it forces opaque colors, trims, lowercases, deduplicates and caps marker
 * words, filters whitelist names to a strict pattern, and makes the two name-notification flags
 * equal. After sanitize, customMarkerWord always equals the first entry of customMarkerWords, or
 * "" when the list is empty.
 */
package JP.BrileTec.chatutility.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ChatUtilityConfig {
    public boolean timestampEnabled = true;
    public boolean spamCompactionEnabled = true;
    public boolean mentionNotificationEnabled = true;
    public boolean ownNameNotificationEnabled = true;
    public boolean customMarkerNotificationEnabled = true;
    public boolean ownNameMarkerEnabled = true;
    public int ownNameMarkerColor = 0xFFFFD700;
    public boolean customMarkerEnabled = true;
    /**
     * Single-word field kept alongside customMarkerWords; sanitize copies it into the list only
     * when the list is empty, then resets it to the list's first entry.
     */
    public String customMarkerWord = "";
    public List<String> customMarkerWords = new ArrayList<>();
    public int customMarkerColor = 0xFF55FF55;
    public boolean coordinateDecimalEnabled = false;
    public List<String> whitelistPlayers = new ArrayList<>();

    public static ChatUtilityConfig defaults() {
        return new ChatUtilityConfig();
    }

    public ChatUtilityConfig copy() {
        ChatUtilityConfig copy = new ChatUtilityConfig();
        copy.timestampEnabled = this.timestampEnabled;
        copy.spamCompactionEnabled = this.spamCompactionEnabled;
        copy.mentionNotificationEnabled = this.mentionNotificationEnabled;
        copy.ownNameNotificationEnabled = this.ownNameNotificationEnabled;
        copy.customMarkerNotificationEnabled = this.customMarkerNotificationEnabled;
        copy.ownNameMarkerEnabled = this.ownNameMarkerEnabled;
        copy.ownNameMarkerColor = this.ownNameMarkerColor;
        copy.customMarkerEnabled = this.customMarkerEnabled;
        copy.customMarkerWord = this.customMarkerWord;
        // A null list becomes an empty one in the copy, and the new ArrayList instances mean that
        // adding to or removing from the copy's lists never changes this object's lists.
        copy.customMarkerWords = new ArrayList<>(this.customMarkerWords == null ? List.of() : this.customMarkerWords);
        copy.customMarkerColor = this.customMarkerColor;
        copy.coordinateDecimalEnabled = this.coordinateDecimalEnabled;
        copy.whitelistPlayers = new ArrayList<>(this.whitelistPlayers == null ? List.of() : this.whitelistPlayers);
        return copy;
    }

    public void sanitize() {
        // Both flags end up equal to their AND: ownName true with mention false gives false for
        // both, while true with true stays true.
        this.ownNameNotificationEnabled = this.ownNameNotificationEnabled && this.mentionNotificationEnabled;
        this.mentionNotificationEnabled = this.ownNameNotificationEnabled;
        this.ownNameMarkerColor = sanitizeColor(this.ownNameMarkerColor);
        this.customMarkerColor = sanitizeColor(this.customMarkerColor);
        this.customMarkerWord = sanitizeKeyword(this.customMarkerWord);
        this.customMarkerWords = sanitizeMarkerWords(this.customMarkerWords);
        // Example: an empty list with customMarkerWord "  Ping " becomes ["ping"], and the next
        // step sets customMarkerWord back to "ping".
        if (this.customMarkerWords.isEmpty() && !this.customMarkerWord.isBlank()) {
            this.customMarkerWords.add(this.customMarkerWord);
        }
        this.customMarkerWord = this.customMarkerWords.isEmpty() ? "" : this.customMarkerWords.getFirst();
        this.whitelistPlayers = sanitizeWhitelist(this.whitelistPlayers);
    }

    private static int sanitizeColor(int color) {
        int sanitized = color;
        // Only a zero top byte is replaced: 0x00FF0000 becomes 0xFFFF0000, while 0x80FF0000 is
        // kept as it is.
        if ((sanitized & 0xFF000000) == 0) {
            sanitized |= 0xFF000000;
        }
        return sanitized;
    }

    private static String sanitizeKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        String trimmed = keyword.trim();
        // Trimming happens before the 64-character cut, and Locale.ROOT makes lowercasing
        // independent of the user's locale.
        if (trimmed.length() > 64) {
            trimmed = trimmed.substring(0, 64);
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }

    private static List<String> sanitizeWhitelist(List<String> entries) {
        List<String> sanitized = new ArrayList<>();
        if (entries == null) {
            return sanitized;
        }
        for (String entry : entries) {
            if (entry == null) {
                continue;
            }
            String name = entry.trim().toLowerCase(Locale.ROOT);
            // After trimming and lowercasing, a name must be 1 to 16 characters of a-z, 0-9 or
            // underscore: " Steve_1 " becomes "steve_1", while "some-name" is dropped because of
            // its hyphen.
            if (name.length() < 1
                || name.length() > 16
                || !name.matches("^[a-z0-9_]{1,16}$")) {
                continue;
            }
            // Duplicates are checked after normalization, so "Alex" and "alex " keep a single
            // entry; the loop stops once 512 names are kept.
            if (!sanitized.contains(name)) {
                sanitized.add(name);
            }
            if (sanitized.size() >= 512) {
                break;
            }
        }
        return sanitized;
    }

    private static List<String> sanitizeMarkerWords(List<String> entries) {
        List<String> sanitized = new ArrayList<>();
        if (entries == null) {
            return sanitized;
        }
        for (String entry : entries) {
            // Null or blank entries normalize to blank keywords and are skipped; at most 64
            // distinct keywords are kept, in first-seen order.
            String keyword = sanitizeKeyword(entry);
            if (keyword.isBlank()) {
                continue;
            }
            if (!sanitized.contains(keyword)) {
                sanitized.add(keyword);
            }
            if (sanitized.size() >= 64) {
                break;
            }
        }
        return sanitized;
    }
}
