// Stand-in for Pufferfish's Skills' JsonPath; not that mod's code.
package net.puffish.skillsmod.api.json;

import net.puffish.skillsmod.api.util.Problem;

/** Where an element sits in a config file, for messages. */
public record JsonPath(String path) {
    public static final JsonPath ROOT = new JsonPath("$");

    public JsonPath thenObject(String key) { return new JsonPath(path + "." + key); }

    public JsonPath thenArray(int index) { return new JsonPath(path + "[" + index + "]"); }

    public Problem createProblem(String message) { return Problem.message("At " + path + ": " + message); }

    public Problem expectedToExist() { return createProblem("Expected to exist"); }
}
