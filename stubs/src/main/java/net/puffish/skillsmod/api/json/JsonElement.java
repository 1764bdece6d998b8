// Stand-in for Pufferfish's Skills' JsonElement; not that mod's code.
package net.puffish.skillsmod.api.json;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/** A Gson element with its path in the config. */
public class JsonElement {
    private final com.google.gson.JsonElement json;
    private final JsonPath path;

    public JsonElement(com.google.gson.JsonElement json, JsonPath path) {
        this.json = json;
        this.path = path;
    }

    public com.google.gson.JsonElement getJson() { return json; }

    public JsonPath getPath() { return path; }

    public Result<JsonObject, Problem> getAsObject() {
        return json != null && json.isJsonObject() ? Result.success(new JsonObject(json.getAsJsonObject(), path))
                : Result.failure(path.createProblem("Expected an object"));
    }

    public Result<JsonArray, Problem> getAsArray() {
        return json != null && json.isJsonArray() ? Result.success(new JsonArray(json.getAsJsonArray(), path))
                : Result.failure(path.createProblem("Expected an array"));
    }

    public Result<String, Problem> getAsString() {
        return json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                ? Result.success(json.getAsString()) : Result.failure(path.createProblem("Expected a string"));
    }
}
