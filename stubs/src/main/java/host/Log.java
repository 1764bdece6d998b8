// Stand-in host (plays Fabric Loader and the game; not their code): the host's log, kept and printed to stderr.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Log {
    private static final List<String> LINES = new ArrayList<>();
    public static volatile boolean quiet = Boolean.getBoolean("host.quiet");
    public static final boolean VERBOSE = Boolean.getBoolean("host.verbose");

    private Log() {}

    public static synchronized void line(String where, String message) {
        String line = "[" + where + "] " + message;
        LINES.add(line);
        if (!quiet) System.err.println(line);
    }

    public static void info(String message) { line("host", message); }

    public static void error(String message, Throwable t) {
        line("host/ERROR", message + (t == null ? "" : ": " + reason(t)));
        if (t != null && VERBOSE) t.printStackTrace();
    }

    /** The message of a throwable and of its causes, on one line. */
    public static String reason(Throwable t) {
        StringBuilder b = new StringBuilder();
        for (Throwable c = t; c != null && b.length() < 2000; c = c.getCause() == c ? null : c.getCause()) {
            if (!b.isEmpty()) b.append(" <- ");
            b.append(c.getClass().getSimpleName()).append(": ").append(c.getMessage());
        }
        return b.toString();
    }

    /** Every line logged since the JVM started (tests read it). */
    public static synchronized List<String> lines() { return List.copyOf(LINES); }
}
