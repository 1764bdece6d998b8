/*
 * Helpers for the loader tests. They copy the loaders data pack into a temporary directory with
 * extra files, and write a file after creating its parents. They also call a mod's static method
 * reflectively through the host's class loader. I/O failures become UncheckedIOException, so
 * callers need no throws clause.
 */
package net.jalvoto.combat_styles;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The loader tests' data pack (one minimal file per data folder), copies of it with more files, and state reads. */
final class Packs {
    static final Path LOADERS = Path.of("src/test/resources/datapacks/loaders");

    private Packs() {}

    /** A copy of the loaders pack plus files given as pairs: a path under {@code data/}, its text. */
    static Path loadersWith(String... files) {
        try {
            Path pack = Files.createTempDirectory("pack");
            try (Stream<Path> walk = Files.walk(LOADERS)) {
                // Files.walk lists a directory before its contents, so each parent exists by the
                // time a file is copied into it.
                for (Path from : walk.toList()) {
                    Path to = pack.resolve(LOADERS.relativize(from).toString());
                    if (Files.isDirectory(from)) Files.createDirectories(to);
                    else Files.copy(from, to);
                }
            }
            // Files are read in pairs: files[i] is the path under data and files[i + 1] is its
            // text; writeString replaces any copied file at the same path.
            for (int i = 0; i < files.length; i += 2) write(pack.resolve("data").resolve(files[i]), files[i + 1]);
            return pack;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Calls a public static method of a mod class as the game sees it (for state no command shows). */
    static Object call(Host host, String type, String method, Object... args) {
        try {
            // host.type gives the class the game uses, so the call reads the game's state. The
            // first public method whose name and argument count match is invoked; argument types
            // are not compared.
            for (Method m : host.type("net.jalvoto.combat_styles." + type).getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(null, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when no method matched.
        throw new IllegalArgumentException(type + "." + method);
    }
}
