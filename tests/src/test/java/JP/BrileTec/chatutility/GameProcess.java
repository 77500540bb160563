package JP.BrileTec.chatutility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.launcher.GameClassLoader;
import standin.launcher.Main;

/**
 * The stand-in game started as the README starts it, with the built universal jar, driven through its
 * console one command at a time.
 */
final class GameProcess implements AutoCloseable {
    final List<String> startOutput;
    private final Process process;
    private final BufferedReader output;
    private final PrintWriter input;

    GameProcess(String loader, Path gameDir, String... extraArgs) throws IOException {
        String stubs = System.getProperty("chatutility.stubsDir");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", stubs + "/chatutility-stubs.jar" + File.pathSeparator + stubs + "/lib/*",
            "standin.launcher.Main", "--loader", loader, "--gameDir", gameDir.toString()));
        command.addAll(List.of(extraArgs));
        command.add(System.getProperty("chatutility.universalJar"));
        this.process = new ProcessBuilder(command).redirectErrorStream(true).start();
        this.output = new BufferedReader(new InputStreamReader(this.process.getInputStream(), StandardCharsets.UTF_8));
        this.input = new PrintWriter(this.process.getOutputStream(), true, StandardCharsets.UTF_8);
        this.startOutput = this.readUntil("ready");
    }

    /**
     * The game started in this JVM, on a thread of its own, so that a test can reach the mod's classes through
     * the game's class loader. Mixin can start only once in a JVM: one such game a test run.
     */
    GameProcess(Path gameDir) throws IOException {
        PipedOutputStream commands = new PipedOutputStream();
        PipedInputStream printed = new PipedInputStream(1 << 20);
        System.setIn(new PipedInputStream(commands));
        System.setOut(new PrintStream(new PipedOutputStream(printed), true, StandardCharsets.UTF_8));
        Thread game = new Thread(() -> {
            try {
                Main.main(new String[] {"--loader", "fabric", "--gameDir", gameDir.toString(), System.getProperty("chatutility.universalJar")});
            } catch (Exception exception) {
                exception.printStackTrace(System.out);
            }
        });
        game.setDaemon(true);
        game.start();
        this.process = null;
        this.output = new BufferedReader(new InputStreamReader(printed, StandardCharsets.UTF_8));
        this.input = new PrintWriter(commands, true, StandardCharsets.UTF_8);
        this.startOutput = this.readUntil("ready");
    }

    /** Calls a public static method of one of the game's classes, by name. */
    static Object callStatic(String className, String method, Object... args) throws ReflectiveOperationException {
        for (Method candidate : GameClassLoader.get().loadClass(className).getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    /** Runs one console command and returns what it printed before its closing "ok". */
    List<String> run(String command) throws IOException {
        this.input.println(command);
        return this.readUntil("ok");
    }

    private List<String> readUntil(String end) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line = this.output.readLine(); line != null; line = this.output.readLine()) {
            if (line.equals(end)) {
                return lines;
            }
            if (line.startsWith("error ")) {
                throw new AssertionError(line + " after " + lines);
            }
            lines.add(line);
        }
        throw new AssertionError("the game ended: " + lines);
    }

    /** The y of the middle of the shown chat line that contains text. */
    int lineY(String text) throws IOException {
        for (String line : this.run("lines")) {
            if (line.contains(text)) {
                return Integer.parseInt(line.substring(0, line.indexOf(' ')));
            }
        }
        throw new AssertionError("no chat line contains " + text);
    }

    /** Clicks the last text drawn equal to label (the one on top), else the middle of the widget with that label. */
    List<String> click(String label, String... extra) throws IOException {
        String target = null;
        for (String line : this.run("screen")) {
            String[] text = line.split(" ", 4);
            String[] widget = line.split(" ", 7);
            if (text[0].equals("text") && text.length == 4 && text[3].equals(label)) {
                target = (Integer.parseInt(text[1]) + 2) + " " + (Integer.parseInt(text[2]) + 4);
            } else if (target == null && widget[0].equals("widget") && widget[6].startsWith("\"" + label + "\" ")) {
                target = (Integer.parseInt(widget[2]) + Integer.parseInt(widget[4]) / 2) + " " + (Integer.parseInt(widget[3]) + Integer.parseInt(widget[5]) / 2);
            }
        }
        if (target == null) {
            throw new AssertionError("the screen shows no " + label);
        }
        return this.run("click " + target + " " + String.join(" ", extra));
    }

    @Override
    public void close() throws InterruptedException {
        this.input.println("quit");
        this.input.close();
        if (this.process != null && !this.process.waitFor(20, TimeUnit.SECONDS)) {
            this.process.destroyForcibly();
        }
    }
}
