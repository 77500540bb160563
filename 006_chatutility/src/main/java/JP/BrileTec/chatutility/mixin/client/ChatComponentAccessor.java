package JP.BrileTec.chatutility.mixin.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin accessor onto class_338; each method reads the field or calls the method named in its
 * annotation. The chatutility$ prefix keeps these names from clashing with other mixins.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public interface ChatComponentAccessor {
	@Accessor("field_2061")
	List<class_303> chatutility$getAllMessages();

	@Accessor("field_2064")
	List<class_303.class_7590> chatutility$getTrimmedMessages();

	@Accessor("field_2066")
	int chatutility$getChatScrollbarPos();

	@Invoker("method_58744")
	void chatutility$addMessageToQueue(class_303 message);

	@Invoker("method_1815")
	void chatutility$addMessageToDisplayQueue(class_303 message);

	@Invoker("method_44813")
	void chatutility$refreshTrimmedMessages();
}
