/*
 * Mixin accessor that replaces the key mapping array in Options. @Mutable lets the generated
 * setter assign the final field.
 */
package JP.BrileTec.chatutility.mixin.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Options.class)
public interface OptionsAccessor {
	@Accessor("keyMappings")
	@Mutable
	void chatutility$setKeyMappings(KeyMapping[] keyMappings);
}
