/*
 * Redirects System.err into an in-memory buffer from capture until close, so tests can search the
 * log output.
 */
package net.jalvoto.combat_styles;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The mod's log lines (SLF4J's simple binding prints them to standard error) while it is open:
 * {@code try (ModLog log = ModLog.capture(); Host host = Hosted.start(pack)) { ... log.text() ... }}.
 */
final class ModLog implements AutoCloseable {
    /**
     * Saved before the constructor swaps the stream, so close puts back whatever stream was in
     * place.
     */
    private final PrintStream before = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private ModLog() {
        // Autoflush with UTF-8 lets text read everything printed so far in the same encoding.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    static ModLog capture() {
        return new ModLog();
    }

    String text() {
        return out.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        System.setErr(before);
    }
}
