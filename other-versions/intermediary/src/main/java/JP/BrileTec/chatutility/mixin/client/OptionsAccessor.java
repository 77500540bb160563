/*
 * A Mixin accessor on class_315 that exposes a setter for its field_1839 array of class_304;
 * @Mutable allows replacing the whole array even if the field is declared final.
 */
package JP.BrileTec.chatutility.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public interface OptionsAccessor {
    @Accessor("field_1839")
    @Mutable
    void chatutility$setKeyMappings(class_304[] keyMappings);
}
