/*
 * Builds a Host for the tests through overloads that fill in defaults: the example data pack, a
 * new temporary config directory, and a local rather than a remote connection. Every overload ends
 * in the four-argument form, which mutes Log and then starts the host.
 */
package net.jalvoto.combat_styles;

import host.Host;
import host.Log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the stand-in host as the README's start command does: a fresh config folder and a data pack. */
final class Hosted {
    static final Path EXAMPLE = Path.of("examples/datapack");

    private Hosted() {}

    static Host start() {
        return start(EXAMPLE);
    }

    static Host start(Path datapack) {
        try {
            return start(Files.createTempDirectory("config"), datapack);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Host start(Path config, Path datapack) {
        return start(config, datapack, false);
    }

    /** {@code remote}: the client counts as connected to a remote server (the start's --remote). */
    static Host start(Path config, Path datapack, boolean remote) {
        // Set before Host.start so that the output of the startup itself is muted too. The flag is
        // static and the shown code never clears it, so it stays set for every later host in the
        // same JVM.
        Log.quiet = true;
        return Host.start(config, datapack, remote);
    }
}
