// Stand-in for Minecraft's JsonDataLoader (class_4309); not Mojang's code.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reads {@code data/<ns>/<dataType>/**.json} into a map from file id (without folder and extension) to JSON. */
public abstract class class_4309 extends class_4080<Map<class_2960, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger("JsonDataLoader");
    private final Gson gson;
    private final String dataType;

    public class_4309(Gson gson, String dataType) {
        this.gson = gson;
        this.dataType = dataType;
    }

    @Override
    protected Map<class_2960, JsonElement> method_18789(class_3300 manager, class_3695 profiler) {
        return method_20731(manager, profiler);
    }

    protected Map<class_2960, JsonElement> method_20731(class_3300 manager, class_3695 profiler) {
        return loadJson(manager, dataType, gson);
    }

    /** The JSON files under {@code data/<ns>/<dataType>/}; one that does not parse is logged and left out. */
    public static Map<class_2960, JsonElement> loadJson(class_3300 manager, String dataType, Gson gson) {
        Map<class_2960, JsonElement> result = new LinkedHashMap<>();
        class_7654 finder = class_7654.method_45114(dataType);
        for (Map.Entry<class_2960, class_3298> file : finder.method_45113(manager).entrySet()) {
            class_2960 id = finder.method_45115(file.getKey());
            try (Reader reader = file.getValue().method_43039()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    LOGGER.error("Couldn't load data file {} from {}: empty", id, file.getKey());
                } else {
                    result.put(id, json);
                }
            } catch (Exception e) {
                // Catches every exception, while Minecraft logs only I/O, JSON-parse and
                // illegal-argument failures and lets the others through.
                LOGGER.error("Couldn't parse data file {} from {}", id, file.getKey(), e);
            }
        }
        return result;
    }
}
