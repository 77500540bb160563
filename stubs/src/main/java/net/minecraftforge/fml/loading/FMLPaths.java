// Stand-in for Forge's FMLPaths: the game directory and its config directory, set by the loader at start.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Resolves every path under the game directory and creates the config directory. */
    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths value : values()) {
            value.path = rootPath.resolve(value.relative).toAbsolutePath().normalize();
        }
        try {
            Files.createDirectories(CONFIGDIR.path);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public Path get() {
        return this.path;
    }
}
