// Stand-in launcher: starts the stand-in game with mods, as a Minecraft launcher and mod loader would.
//   java -cp <stubs jar>:<its lib/*> standin.launcher.Main --loader fabric|forge|neoforge --gameDir DIR
//        [--version 1.21.10] MOD.jar...
// Mixin is started on this class path, moved to its default phase, and then transforms every class that the
// game's class loader defines; the game's own start and its console run inside that loader.
package standin.launcher;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String loader = "fabric";
        String version = "1.21.10";
        Path gameDir = Path.of("run");
        List<URL> jars = new ArrayList<>();
        jars.add(Main.class.getProtectionDomain().getCodeSource().getLocation());
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--loader" -> loader = args[++i];
                case "--version" -> version = args[++i];
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                default -> jars.add(Path.of(args[i]).toAbsolutePath().toUri().toURL());
            }
        }
        Files.createDirectories(gameDir);
        GameClassLoader.instance = new GameClassLoader(jars.toArray(URL[]::new), loader);

        System.setProperty("mixin.service", StandinMixinService.class.getName());
        // NeoForge's event bus logs through log4j's API; without log4j-core on the class path the simple logger serves.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        GameClassLoader.instance.transformer = StandinMixinService.transformerFactory.createTransformer();

        Thread.currentThread().setContextClassLoader(GameClassLoader.instance);
        Class.forName("standin.game.Console", true, GameClassLoader.instance)
            .getMethod("run", String.class, Path.class, String.class, List.class)
            .invoke(null, loader, gameDir.toAbsolutePath(), version, jars.subList(1, jars.size()));
    }
}
