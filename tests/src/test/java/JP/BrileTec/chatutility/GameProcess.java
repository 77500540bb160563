package JP.BrileTec.chatutility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
            "-cp", stubs + "/chatutility-stubs.jar" + java.io.File.pathSeparator + stubs + "/lib/*",
            "standin.launcher.Main", "--loader", loader, "--gameDir", gameDir.toString()));
        command.addAll(List.of(extraArgs));
        command.add(System.getProperty("chatutility.universalJar"));
        this.process = new ProcessBuilder(command).redirectErrorStream(true).start();
        this.output = new BufferedReader(new InputStreamReader(this.process.getInputStream(), StandardCharsets.UTF_8));
        this.input = new PrintWriter(this.process.getOutputStream(), true, StandardCharsets.UTF_8);
        this.startOutput = this.readUntil("ready");
    }

    /** Runs one console command and returns what it printed before its closing "ok". */
    List<String> run(String command) throws IOException {
        this.input.println(command);
        List<String> lines = this.readUntil("ok");
        return lines;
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

    /** Clicks the middle-left of the first text that the open screen draws equal to label, or of the widget with that label. */
    List<String> click(String label, String... extra) throws IOException {
        for (String line : this.run("screen")) {
            String[] parts = line.split(" ", 4);
            if (parts[0].equals("text") && parts[3].equals(label)) {
                return this.run("click " + (Integer.parseInt(parts[1]) + 2) + " " + (Integer.parseInt(parts[2]) + 4) + " " + String.join(" ", extra));
            }
            String[] widget = line.split(" ", 7);
            if (widget[0].equals("widget") && widget[6].startsWith("\"" + label + "\" ")) {
                int x = Integer.parseInt(widget[2]) + Integer.parseInt(widget[4]) / 2;
                int y = Integer.parseInt(widget[3]) + Integer.parseInt(widget[5]) / 2;
                return this.run("click " + x + " " + y + " " + String.join(" ", extra));
            }
        }
        throw new AssertionError("the screen shows no " + label);
    }

    @Override
    public void close() throws InterruptedException {
        this.input.println("quit");
        this.input.close();
        if (!this.process.waitFor(20, TimeUnit.SECONDS)) {
            this.process.destroyForcibly();
        }
    }
}
