/*
 * Client-only contract with one method that replaces the input with a given string.
 */
package JP.BrileTec.chatutility.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ChatScreenBridge {
	void chatutility$replaceInput(String value);
}
