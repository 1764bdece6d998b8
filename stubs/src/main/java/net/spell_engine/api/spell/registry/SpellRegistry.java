// Stand-in for Spell Engine's SpellRegistry; not that mod's code.
package net.spell_engine.api.spell.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import net.minecraft.class_1937;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5321;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.container.SpellContainerHelper;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The spells of the data pack (data/<ns>/spell/*.json) and the items' spell assignments. */
public final class SpellRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("spell_engine");
    public static final class_5321<class_2378<Spell>> KEY = class_5321.method_29180(class_2960.method_60655("spell_engine", "spell"));
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(SpellSchool.class, new SchoolAdapter()).create();
    private static volatile class_2370<Spell> spells = new class_2370<>(KEY);

    private SpellRegistry() {}

    /**
     * The world argument is ignored, and every world gets the single registry that load last
     * built; Spell Engine instead looks the spell registry up through the given world's
     * registries.
     */
    public static class_2378<Spell> from(class_1937 world) { return spells; }

    /** Reads every spell and spell assignment; the host calls this on start and on reload. */
    public static void load(class_3300 resources) {
        class_2370<Spell> loaded = new class_2370<>(KEY);
        read(resources, "spell", (id, reader) -> loaded.add(class_5321.method_29179(KEY, id), GSON.fromJson(reader, Spell.class)));
        SpellContainerHelper.clearAssignments();
        read(resources, "spell_assignments", (id, reader) -> SpellContainerHelper.assign(id, GSON.fromJson(reader, SpellContainer.class)));
        spells = loaded;
        LOGGER.info("Loaded {} spells", loaded.method_10235().size());
    }

    private interface FileReader { void accept(class_2960 id, Reader reader) throws IOException; }

    private static void read(class_3300 resources, String folder, FileReader consumer) {
        for (Map.Entry<class_2960, class_3298> file
                : resources.method_14488(folder, id -> id.method_12832().endsWith(".json")).entrySet()) {
            String path = file.getKey().method_12832();
            class_2960 id = class_2960.method_60655(file.getKey().method_12836(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().method_43039()) {
                consumer.accept(id, reader);
            } catch (Exception exception) {
                LOGGER.error("Failed to read {} {}: {}", folder, file.getKey(), exception.getMessage());
            }
        }
    }

    /** Schools are written as their id ("fire" or "spell_power:fire"); unknown ones are registered. */
    private static final class SchoolAdapter extends TypeAdapter<SpellSchool> {
        @Override
        public void write(JsonWriter out, SpellSchool school) throws IOException {
            if (school == null) out.nullValue();
            else out.value(school.id.toString());
        }

        @Override
        public SpellSchool read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String id = in.nextString();
            SpellSchool known = SpellSchools.getSchool(id);
            if (known != null) return known;
            class_2960 parsed = class_2960.method_12829(id.contains(":") ? id : "spell_power:" + id);
            return parsed == null ? null : SpellSchools.register(new SpellSchool(parsed));
        }
    }
}
