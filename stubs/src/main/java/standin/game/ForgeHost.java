// Stand-in for Forge's start of the game: nested jars and mixin configs first, then the @Mod classes, and the
// config screen a mod offers through ConfigScreenHandler.ConfigScreenFactory.
package standin.game;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ForgeHost implements LoaderHost {
    private final Path gameDir;
    private final List<URL> mods;
    private final List<ModContainer> containers = new ArrayList<>();

    public ForgeHost(Path gameDir, String minecraftVersion, List<URL> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
    }

    @Override
    public void preLaunch() throws Exception {
        FMLPaths.loadAbsolutePaths(this.gameDir);
        for (URL mod : this.mods) {
            ModJars.prepare(mod, this.gameDir, true);
        }
    }

    @Override
    public void startMods() throws Exception {
        Map<String, List<String>> modClasses = ModJars.modClasses(this.mods, "Lnet/minecraftforge/fml/common/Mod;");
        modClasses.keySet().forEach(modId -> this.containers.add(new ModContainer(modId)));
        ModList.of(this.containers);
        ModJars.construct(modClasses);
    }

    @Override
    public Screen modConfigScreen(Screen parent) {
        // The first container with a factory wins; Forge's mod list uses the factory of the mod
        // chosen there.
        return this.containers.stream()
            .flatMap(container -> container.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).stream())
            .findFirst()
            .map(factory -> factory.screenFunction().apply(Minecraft.getInstance(), parent))
            .orElse(null);
    }

    /**
     * Posts no tick event, unlike Forge, which fires one each client tick.
     */
    @Override
    public void afterTick() {
    }
}
