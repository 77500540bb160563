// Stand-in for Fabric Loader's launcher access: jars added here join the game's class path.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Path;

import standin.launcher.GameClassLoader;

public final class FabricLauncherBase {
    private static final FabricLauncher LAUNCHER = (path, allowedPrefixes) -> GameClassLoader.get().addToClassPath(path);

    private FabricLauncherBase() {
    }

    public static FabricLauncher getLauncher() {
        return LAUNCHER;
    }

    public interface FabricLauncher {
        void addToClassPath(Path path, String... allowedPrefixes);
    }
}
