// Stand-in host (plays Fabric Loader and the game; not their code): the start command and its console on standard input.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        // The log is info: under `mvn -q exec:java` the JVM is Maven's, whose -q sets SLF4J's simple level to error.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Path config = Path.of("run", "config");
        Path datapack = Path.of("run", "datapack");
        boolean remote = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--config" -> config = Path.of(args[++i]);
                case "--datapack" -> datapack = Path.of(args[++i]);
                case "--remote" -> remote = true;
                default -> {
                    System.err.println("usage: host.Launcher [--config DIR] [--datapack DIR] [--remote]");
                    System.exit(2);
                }
            }
        }
        try (Host host = Host.start(config, datapack, remote)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            System.out.print(host.run(""));
            String line;
            while (host.running() && (line = in.readLine()) != null) {
                System.out.print(host.run(line));
                System.out.flush();
            }
        }
    }
}
