// Stand-in for Minecraft's ServerAdvancementLoader (class_2989); not Mojang's code.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Loads {@code data/<ns>/advancement/**.json}; keeps each advancement's criteria names. */
public class class_2989 extends class_4309 {
    private Map<class_2960, class_8779> advancements = Map.of();

    public class_2989() {
        super(new Gson(), "advancement");
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        Map<class_2960, class_8779> loaded = new LinkedHashMap<>();
        prepared.forEach((id, json) -> {
            List<String> criteria = new ArrayList<>();
            // A file without a criteria object still loads here, with no criteria; Minecraft
            // decodes the whole advancement and skips, with a log, any file that fails.
            if (json.isJsonObject() && json.getAsJsonObject().has("criteria") && json.getAsJsonObject().get("criteria").isJsonObject()) {
                criteria.addAll(json.getAsJsonObject().getAsJsonObject("criteria").keySet());
            }
            loaded.put(id, new class_8779(id, criteria));
        });
        advancements = loaded;
    }

    /** Reads the advancements of a data pack (synchronously). */
    public void load(class_3300 manager) {
        method_18788(method_20731(manager, class_3695.EMPTY), manager, class_3695.EMPTY);
    }

    public class_8779 method_12896(class_2960 id) {
        return advancements.get(id);
    }
}
