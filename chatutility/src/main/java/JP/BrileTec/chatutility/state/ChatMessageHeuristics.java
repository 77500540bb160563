/*
 * Guesses whether a chat line came from a player, and who sent it, using regexes on text that has
 * its § color codes and a leading digit-bracket timestamp removed. Both methods normalize first.
 * extractRawSender tries the angle-bracket forms, then the "Name: text" form, then the
 * direct-message forms, and finally a scan for the last name-like token. The
 * allowAmbiguousFallback flag gates the colon form and the token scan.
 */
package JP.BrileTec.chatutility.state;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatMessageHeuristics {
  /**
   * Matches "<Name> text" with up to 64 characters other than '>' in the name, so the name is not
   * held to player-name rules here.
   */
  private static final Pattern PLAYER_CHAT_PATTERN = Pattern.compile("^<([^>]{1,64})>.*$");
  /**
   * Requires one or more bracketed tags before the angle-bracket name, e.g. "[VIP] [Red] <Alex>
   * hi".
   */
  private static final Pattern PREFIXED_PLAYER_CHAT_PATTERN = Pattern.compile("^(?:\\[[^\\]]+]\\s*)+<([^>]{1,64})>.*$");
  /**
   * Optional tags, then a name of 1 to 16 word characters, a colon and at least one space, e.g.
   * "[Guild] Alex: hello" yields Alex.
   */
  private static final Pattern COLON_PLAYER_CHAT_PATTERN =
      Pattern.compile("^(?:\\[[^\\]]+]\\s*)*([A-Za-z0-9_]{1,16})\\s*:\\s+.+$");
  /**
   * Anchored at the start and captures everything up to the closing bracket, e.g. "[from Alex] hi"
   * gives "Alex".
   */
  private static final Pattern DM_BRACKET_PATTERN = Pattern.compile("^\\[(?:from|to)\\s+([^\\]]+)]", Pattern.CASE_INSENSITIVE);
  private static final Pattern DM_ARROW_PATTERN = Pattern.compile("^([^\\s]{1,64})\\s*(?:->|→)\\s*[^:]+:");
  private static final Pattern PLAYER_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{1,16}$");
  private static final Pattern NAME_TOKEN_PATTERN = Pattern.compile("[A-Za-z0-9_]{1,16}");
  private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("(?i)§[0-9A-FK-OR]");
  /**
   * Words skipped when scanning for a name token; each token is lowercased before the lookup.
   */
  private static final Set<String> NON_PLAYER_TOKENS = Set.of(
      "from", "to", "team", "party", "guild", "clan", "server", "system", "admin", "helper", "mod",
      "msg", "dm", "you", "all"
  );

  private ChatMessageHeuristics() {
  }

  /**
   * Accepts bare and tagged angle-bracket chat; the colon form counts only when the fallback is
   * allowed.
   */
  static boolean looksLikePlayerChat(String rawText, boolean allowAmbiguousFallback) {
    String text = normalize(rawText);
    if (text.isEmpty()) {
      return false;
    }
    return PLAYER_CHAT_PATTERN.matcher(text).matches()
        || PREFIXED_PLAYER_CHAT_PATTERN.matcher(text).matches()
        || (allowAmbiguousFallback && COLON_PLAYER_CHAT_PATTERN.matcher(text).matches());
  }

  static String extractRawSender(String rawText, boolean allowAmbiguousFallback) {
    String text = normalize(rawText);
    if (text.isEmpty()) {
      return null;
    }
    // The tagged form is checked first, and its capture must pass the player-name rule; if it
    // fails, the plain form below cannot match either, because the text starts with '['.
    Matcher prefixedPlayerMatcher = PREFIXED_PLAYER_CHAT_PATTERN.matcher(text);
    if (prefixedPlayerMatcher.matches()) {
      String candidate = sanitizeSender(prefixedPlayerMatcher.group(1));
      if (isLikelyPlayerName(candidate)) {
        return candidate;
      }
    }

    Matcher playerMatcher = PLAYER_CHAT_PATTERN.matcher(text);
    if (playerMatcher.matches()) {
      // Unlike the other branches, this capture is returned without name validation, so "<Some
      // Long Title> hi" yields "Some Long Title".
      return playerMatcher.group(1).trim();
    }

    if (allowAmbiguousFallback) {
      Matcher colonPlayerMatcher = COLON_PLAYER_CHAT_PATTERN.matcher(text);
      if (colonPlayerMatcher.matches()) {
        String candidate = sanitizeSender(colonPlayerMatcher.group(1));
        if (isLikelyPlayerName(candidate)) {
          return candidate;
        }
      }
    }

    // Direct-message captures are returned as found, without the player-name check.
    Matcher dmMatcher = DM_BRACKET_PATTERN.matcher(text);
    if (dmMatcher.find()) {
      return dmMatcher.group(1).trim();
    }

    Matcher arrowMatcher = DM_ARROW_PATTERN.matcher(text);
    if (arrowMatcher.find()) {
      return arrowMatcher.group(1).trim();
    }

    // Last resort, e.g. "[Party] Alex" skips "Party" as a non-player word and returns "Alex".
    if (allowAmbiguousFallback && (text.startsWith("[") || text.contains("<") || text.contains(":"))) {
      String candidate = extractLikelyPlayerToken(text);
      if (isLikelyPlayerName(candidate)) {
        return candidate;
      }
    }
    return null;
  }

  private static String normalize(String rawText) {
    // Colors are removed before the timestamp so that a colored "§7[12:34]" still begins with '[';
    // "§7[12:34] <Alex> hi" becomes "<Alex> hi".
    return stripTimestampPrefix(stripColorCodes(rawText)).trim();
  }

  // Drops a leading bracketed prefix that starts with a digit, e.g. a "[12:34]" timestamp.
  private static String stripTimestampPrefix(String text) {
    if (text == null) {
      return "";
    }
    // A length of at least 7 and a digit after '[' mark a timestamp; if nothing follows the ']',
    // the text is kept whole.
    if (text.startsWith("[") && text.length() >= 7 && Character.isDigit(text.charAt(1))) {
      int close = text.indexOf(']');
      if (close >= 0 && close + 1 < text.length()) {
        return text.substring(close + 1);
      }
    }
    return text;
  }

  private static String stripColorCodes(String text) {
    if (text == null || text.isEmpty()) {
      return "";
    }
    return COLOR_CODE_PATTERN.matcher(text).replaceAll("");
  }

  private static String sanitizeSender(String sender) {
    if (sender == null) {
      return null;
    }
    String value = stripColorCodes(sender).trim();
    // Unwraps "<Name>" and drops a trailing colon before validating; if the result is still not a
    // name, the last name-like token is tried, and otherwise the cleaned value is returned for the
    // caller's own name check.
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
    return isLikelyPlayerName(candidate) ? candidate : value;
  }

  // Returns the last name-like token that is not a known non-player word.
  private static String extractLikelyPlayerToken(String text) {
    if (text == null || text.isBlank()) {
      return null;
    }
    Matcher matcher = NAME_TOKEN_PATTERN.matcher(text);
    String candidate = null;
    // Each qualifying token overwrites the last, so the last one wins: "team Alex" gives "Alex",
    // and "msg" alone gives null.
    while (matcher.find()) {
      String token = matcher.group();
      if (token == null || token.isBlank() || NON_PLAYER_TOKENS.contains(token.toLowerCase(Locale.ROOT))) {
        continue;
      }
      candidate = token;
    }
    return candidate;
  }

  private static boolean isLikelyPlayerName(String sender) {
    return sender != null && PLAYER_NAME_PATTERN.matcher(sender.trim()).matches();
  }
}
