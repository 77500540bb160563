// Stand-in for the GUI library's translation hook: a key to the text shown.
package JP.BrileTec.simpleguiapi.api;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface TranslationResolver {
    Component tr(String key);
}
