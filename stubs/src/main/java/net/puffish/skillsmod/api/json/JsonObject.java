// Stand-in for Pufferfish's Skills' JsonObject; not that mod's code.
package net.puffish.skillsmod.api.json;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/** A Gson object with its path. */
public class JsonObject extends JsonElement {
    private final com.google.gson.JsonObject object;

    public JsonObject(com.google.gson.JsonObject object, JsonPath path) {
        super(object, path);
        this.object = object;
    }

    public Result<JsonElement, Problem> get(String key) {
        JsonPath at = getPath().thenObject(key);
        return object.has(key) ? Result.success(new JsonElement(object.get(key), at)) : Result.failure(at.expectedToExist());
    }
}
