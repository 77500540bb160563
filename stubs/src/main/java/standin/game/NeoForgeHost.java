// Stand-in for NeoForge's start of the game: nested jars and mixin configs first, then the @Mod classes, the config
// screen a mod offers through IConfigScreenFactory, and ClientTickEvent.Post on the game bus after each tick.
package standin.game;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeHost implements LoaderHost {
    private final Path gameDir;
    private final List<URL> mods;
    private final List<ModContainer> containers = new ArrayList<>();

    public NeoForgeHost(Path gameDir, String minecraftVersion, List<URL> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
    }

    @Override
    public void preLaunch() throws Exception {
        FMLPaths.loadAbsolutePaths(this.gameDir);
        for (URL mod : this.mods) {
            ModJars.prepare(mod, this.gameDir, false);
        }
    }

    @Override
    public void startMods() throws Exception {
        Map<String, List<String>> modClasses = ModJars.modClasses(this.mods, "Lnet/neoforged/fml/common/Mod;");
        modClasses.keySet().forEach(modId -> this.containers.add(new ModContainer(modId)));
        ModList.of(this.containers);
        ModJars.construct(modClasses);
    }

    @Override
    public Screen modConfigScreen(Screen parent) {
        for (ModContainer container : this.containers) {
            var factory = container.getCustomExtension(IConfigScreenFactory.class);
            if (factory.isPresent()) {
                return factory.get().createScreen(container, parent);
            }
        }
        return null;
    }

    @Override
    public void afterTick() {
        // Only ClientTickEvent.Post is posted. NeoForge also posts ClientTickEvent.Pre before each
        // client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
