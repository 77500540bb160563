/*
 * Contract that lets callers replace the text in a chat screen's input.
 */
package JP.BrileTec.chatutility.bridge;

public interface ChatScreenBridge {
    void chatutility$replaceInput(String text);
}
