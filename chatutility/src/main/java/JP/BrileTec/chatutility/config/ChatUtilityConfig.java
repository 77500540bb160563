/*
 * Holds the user-editable chat settings as public mutable fields with defaults. copy() returns an
 * independent copy with fresh lists, and sanitize() normalises loaded or edited values in place.
 * sanitize ties the two notification flags together, makes fully transparent colours opaque, and
 * cleans the keyword and whitelist lists. It also keeps the single customMarkerWord in step with
 * the first entry of customMarkerWords.
 */
package JP.BrileTec.chatutility.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ChatUtilityConfig {
    public boolean timestampEnabled = true;
    public boolean spamCompactionEnabled = true;
    public boolean mentionNotificationEnabled = true;
    public boolean ownNameNotificationEnabled = true;
    public boolean customMarkerNotificationEnabled = true;
    public boolean ownNameMarkerEnabled = true;
    /**
     * Colours are packed ARGB ints; sanitizeColor treats the top byte as alpha.
     */
    public int ownNameMarkerColor = 0xFFFFD700;
    public boolean customMarkerEnabled = true;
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
        // A null list copies as empty, so the copy's lists are never null and never shared with
        // this instance.
        copy.customMarkerWords = new ArrayList<>(this.customMarkerWords == null ? List.of() : this.customMarkerWords);
        copy.customMarkerColor = this.customMarkerColor;
        copy.coordinateDecimalEnabled = this.coordinateDecimalEnabled;
        copy.whitelistPlayers = new ArrayList<>(this.whitelistPlayers == null ? List.of() : this.whitelistPlayers);
        return copy;
    }

    public void sanitize() {
        // Both flags end up equal to their AND: mention=true with ownName=false makes both false,
        // and only true/true stays true.
        this.ownNameNotificationEnabled = this.ownNameNotificationEnabled && this.mentionNotificationEnabled;
        this.mentionNotificationEnabled = this.ownNameNotificationEnabled;
        this.ownNameMarkerColor = sanitizeColor(this.ownNameMarkerColor);
        this.customMarkerColor = sanitizeColor(this.customMarkerColor);
        this.customMarkerWord = sanitizeKeyword(this.customMarkerWord);
        this.customMarkerWords = sanitizeMarkerWords(this.customMarkerWords);
        // The single word, already cleaned above, is moved into the list only when the cleaned
        // list is empty. After this, customMarkerWord mirrors the list's first entry, or is empty.
        if (this.customMarkerWords.isEmpty() && !this.customMarkerWord.isBlank()) {
            this.customMarkerWords.add(this.customMarkerWord);
        }
        this.customMarkerWord = this.customMarkerWords.isEmpty() ? "" : this.customMarkerWords.getFirst();
        this.whitelistPlayers = sanitizeWhitelist(this.whitelistPlayers);
    }

    private static int sanitizeColor(int color) {
        int sanitized = color;
        // Only a fully transparent alpha byte is replaced: 0x00FF5555 becomes 0xFFFF5555, while
        // 0x80FF5555 is kept as it is.
        if ((sanitized & 0xFF000000) == 0) {
            sanitized |= 0xFF000000;
        }
        return sanitized;
    }

    /**
     * Null becomes empty. Otherwise the keyword is trimmed, cut to 64 characters and lowercased
     * with Locale.ROOT, so the result does not depend on the system locale.
     */
    private static String sanitizeKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        String trimmed = keyword.trim();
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
            // After lowercasing, a name must be 1 to 16 characters of a-z, 0-9 or underscore. For
            // example, " Steve " becomes steve, while a name containing a hyphen is dropped.
            if (name.length() < 1 || name.length() > 16 || !name.matches("^[a-z0-9_]{1,16}$")) {
                continue;
            }
            if (!sanitized.contains(name)) {
                sanitized.add(name);
            }
            // The cap is checked after each add and duplicates are skipped, so at most 512
            // distinct names are kept.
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
            String keyword = sanitizeKeyword(entry);
            // Null, empty or whitespace-only entries become blank after sanitizeKeyword and are
            // skipped.
            if (keyword.isBlank()) {
                continue;
            }
            if (!sanitized.contains(keyword)) {
                sanitized.add(keyword);
            }
            // At most 64 distinct keywords are kept; two entries differing only in case or
            // surrounding spaces count once.
            if (sanitized.size() >= 64) {
                break;
            }
        }
        return sanitized;
    }
}
