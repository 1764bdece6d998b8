// Stand-in for Pufferfish's Skills' JsonArray; not that mod's code.
package net.puffish.skillsmod.api.json;

import java.util.stream.IntStream;
import java.util.stream.Stream;

/** A Gson array with its path. */
public class JsonArray extends JsonElement {
    private final com.google.gson.JsonArray array;

    public JsonArray(com.google.gson.JsonArray array, JsonPath path) {
        super(array, path);
        this.array = array;
    }

    public Stream<JsonElement> stream() {
        return IntStream.range(0, array.size()).mapToObj(i -> new JsonElement(array.get(i), getPath().thenArray(i)));
    }

    public int getSize() { return array.size(); }
}
