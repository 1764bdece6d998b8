// Stand-in for Pufferfish's Skills' Problem; not that mod's code.
package net.puffish.skillsmod.api.util;

/** A reason something in a skill config could not be read. */
public final class Problem {
    private final String message;

    private Problem(String message) { this.message = message; }

    public static Problem message(String message) { return new Problem(message); }

    @Override
    public String toString() { return message; }
}
