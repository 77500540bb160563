package JP.BrileTec.chatutility.mixin.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin accessor onto ChatComponent; each method reads the field or calls the method named in its
 * annotation. The chatutility$ prefix keeps these names from clashing with other mixins.
 */
@Environment(EnvType.CLIENT)
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {
	@Accessor("allMessages")
	List<GuiMessage> chatutility$getAllMessages();

	@Accessor("trimmedMessages")
	List<GuiMessage.Line> chatutility$getTrimmedMessages();

	@Accessor("chatScrollbarPos")
	int chatutility$getChatScrollbarPos();

	@Invoker("addMessageToQueue")
	void chatutility$addMessageToQueue(GuiMessage message);

	@Invoker("addMessageToDisplayQueue")
	void chatutility$addMessageToDisplayQueue(GuiMessage message);

	@Invoker("refreshTrimmedMessages")
	void chatutility$refreshTrimmedMessages();
}
