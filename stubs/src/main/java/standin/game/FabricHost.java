// Stand-in for Fabric Loader's start of the game: preLaunch entrypoints, then main and client, and Mod Menu.
package standin.game;

import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.screens.Screen;

public final class FabricHost implements LoaderHost {
    private final FabricLoaderImpl loader;

    public FabricHost(Path gameDir, String minecraftVersion, List<URL> mods) {
        this.loader = new FabricLoaderImpl(gameDir, minecraftVersion, mods);
    }

    @Override
    public void preLaunch() {
        this.loader.getEntrypoints("preLaunch", PreLaunchEntrypoint.class).forEach(PreLaunchEntrypoint::onPreLaunch);
    }

    @Override
    public void startMods() {
        this.loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        this.loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    @Override
    public Screen modConfigScreen(Screen parent) {
        ModsScreen modList = new ModsScreen(parent);
        // The first mod whose factory gives a screen wins; Mod Menu instead opens the factory of
        // the mod chosen in its list.
        for (ModMenuApi api : this.loader.getEntrypoints("modmenu", ModMenuApi.class)) {
            Screen screen = api.getModConfigScreenFactory().create(modList);
            if (screen != null) {
                return screen;
            }
        }
        return null;
    }

    @Override
    public void afterTick() {
    }
}
