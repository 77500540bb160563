/*
 * Maps a wrapped display line back to the chat message it renders, and decides when a pinned view
 * must be redrawn. Callers supply the lists and predicates, so any message and line types work; a
 * null argument or out-of-range index yields null.
 */
package JP.BrileTec.chatutility.state;

import java.util.List;
import java.util.function.Predicate;

public final class ChatMessageIdentityResolver {
  private ChatMessageIdentityResolver() {
  }

  // Maps a wrapped line index to the visible message it belongs to by counting entry ends up to that line.
  public static <M, L> M resolveTrimmedLine(
      List<? extends M> allMessages,
      Predicate<? super M> visibleMessage,
      List<? extends L> trimmedLines,
      Predicate<? super L> endOfEntry,
      int lineIndex
  ) {
    if (allMessages == null
        || visibleMessage == null
        || trimmedLines == null
        || endOfEntry == null
        || lineIndex < 0
        || lineIndex >= trimmedLines.size()) {
      return null;
    }

    // The index is the number of end-of-entry lines from the first through lineIndex, minus one:
    // with end flags [true, false, true], index 2 gives 1 and index 1 gives 0, and if no end line
    // has been reached the result is null.
    int visibleMessageIndex = -1;
    for (int i = 0; i <= lineIndex; i++) {
      L line = trimmedLines.get(i);
      if (line != null && endOfEntry.test(line)) {
        visibleMessageIndex++;
      }
    }
    if (visibleMessageIndex < 0) {
      return null;
    }

    // Counts only visible, non-null messages and returns the one whose position among them equals
    // the computed index.
    int currentVisibleIndex = 0;
    for (M message : allMessages) {
      if (message == null || !visibleMessage.test(message)) {
        continue;
      }
      if (currentVisibleIndex == visibleMessageIndex) {
        return message;
      }
      currentVisibleIndex++;
    }
    return null;
  }

  /**
   * True only when the pin identity was transferred while the pinned view is active.
   */
  public static boolean requiresPinnedViewRefresh(boolean pinIdentityTransferred, boolean pinViewActive) {
    return pinIdentityTransferred && pinViewActive;
  }
}
