/*
 * Declares a client-only hook for replacing a chat screen's input text.
 */
package JP.BrileTec.chatutility.bridge;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ChatScreenBridge {
  void chatutility$replaceInput(String value);
}
