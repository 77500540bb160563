// Stand-in launcher: the game's side of the start. The chosen loader's stand-in runs its pre-launch step
// before any game class is touched; then the game starts and reads its console.
package standin.game;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;

public final class Console {
    private Console() {
    }

    public static void run(String loader, Path gameDir, String minecraftVersion, List<URL> mods) throws Exception {
        String hostClass = switch (loader) {
            case "forge" -> "standin.game.ForgeHost";
            case "neoforge" -> "standin.game.NeoForgeHost";
            default -> "standin.game.FabricHost";
        };
        LoaderHost host = (LoaderHost) Class.forName(hostClass).getConstructor(Path.class, String.class, List.class)
            .newInstance(gameDir, minecraftVersion, mods);
        host.preLaunch();
        Class.forName("standin.game.Game").getMethod("run", LoaderHost.class).invoke(null, host);
    }
}
