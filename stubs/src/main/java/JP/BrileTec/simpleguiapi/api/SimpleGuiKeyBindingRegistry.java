// Stand-in for the GUI library's key registry: adds the mappings to the game's options, so they get presses and can be rebound.
package JP.BrileTec.simpleguiapi.api;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class SimpleGuiKeyBindingRegistry {
    private SimpleGuiKeyBindingRegistry() {
    }

    public static void registerAll(KeyMapping... mappings) {
        Options options = Minecraft.getInstance().options;
        KeyMapping[] all = Arrays.copyOf(options.keyMappings, options.keyMappings.length + mappings.length);
        System.arraycopy(mappings, 0, all, options.keyMappings.length, mappings.length);
        options.keyMappings = all;
    }
}
