/*
 * Lets code replace the chat screen's input text through a single method.
 */
package JP.BrileTec.chatutility.state;

public interface ChatScreenBridge {
    void chatutility$replaceInput(String input);
}
