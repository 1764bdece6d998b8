// Stand-in for Better Combat's WeaponRegistry; not that mod's code.
package net.bettercombat.logic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.network.Packets;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Weapon attributes by item id, loaded from data/<ns>/weapon_attributes/*.json (parents resolved). */
public final class WeaponRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("bettercombat");
    private static final Gson GSON = new Gson();
    private static final String FOLDER = "weapon_attributes";
    private static final String EXTENSION = ".json";
    private static final int CHUNK = 30000;

    /** Resolved attributes of every id that names a registered item. */
    static Map<class_2960, WeaponAttributes> registrations = new HashMap<>();
    /** Every file as written (own attributes, parent unresolved), items and presets alike. */
    static Map<class_2960, AttributesContainer> containers = new HashMap<>();
    /** The JSON text of every file, kept for the sync packet. */
    private static Map<class_2960, String> sources = new LinkedHashMap<>();

    private WeaponRegistry() {}

    /** Reads every weapon_attributes file of the data pack; the host calls this on start and on reload. */
    public static void loadAttributes(class_3300 resourceManager) {
        Map<class_2960, String> read = new LinkedHashMap<>();
        for (Map.Entry<class_2960, class_3298> entry
                : resourceManager.method_14488(FOLDER, id -> id.method_12832().endsWith(EXTENSION)).entrySet()) {
            String path = entry.getKey().method_12832();
            class_2960 id = class_2960.method_60655(entry.getKey().method_12836(),
                    path.substring(FOLDER.length() + 1, path.length() - EXTENSION.length()));
            try (Reader reader = entry.getValue().method_43039()) {
                read.put(id, JsonParser.parseReader(reader).toString());
            } catch (Exception exception) {
                LOGGER.error("Failed to read weapon attributes {}: {}", entry.getKey(), exception.getMessage());
            }
        }
        apply(read);
    }

    /** Parses the given files, resolves parents and replaces both maps. */
    private static void apply(Map<class_2960, String> files) {
        Map<class_2960, AttributesContainer> parsed = new LinkedHashMap<>();
        for (Map.Entry<class_2960, String> file : files.entrySet()) {
            try {
                JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                String parent = json.has("parent") ? json.get("parent").getAsString() : null;
                WeaponAttributes own = json.has("attributes")
                        ? GSON.fromJson(json.get("attributes"), WeaponAttributes.class) : null;
                parsed.put(file.getKey(), new AttributesContainer(parent, own));
            } catch (Exception exception) {
                LOGGER.error("Invalid weapon attributes {}: {}", file.getKey(), exception.getMessage());
            }
        }
        Map<class_2960, WeaponAttributes> resolved = new HashMap<>();
        for (class_2960 id : parsed.keySet()) {
            if (!class_7923.field_41178.method_10250(id)) continue;
            WeaponAttributes attributes = resolve(id, parsed, new HashSet<>());
            if (attributes != null) resolved.put(id, attributes);
        }
        sources = files;
        containers = parsed;
        registrations = resolved;
        LOGGER.info("Weapon attributes: {} files, {} weapons", parsed.size(), resolved.size());
    }

    private static WeaponAttributes resolve(class_2960 id, Map<class_2960, AttributesContainer> all, Set<class_2960> visiting) {
        AttributesContainer container = all.get(id);
        if (container == null || !visiting.add(id)) return null;
        WeaponAttributes own = container.attributes();
        if (container.parent() == null) return own;
        class_2960 parentId = class_2960.method_12829(container.parent());
        WeaponAttributes parent = parentId == null ? null : resolve(parentId, all, visiting);
        if (parent == null) {
            LOGGER.warn("Weapon attributes {} names unknown parent {}", id, container.parent());
            return own;
        }
        return own == null ? parent : merge(parent, own);
    }

    /** The child's set values win; attacks merge slot by slot, a missing or null slot inherits. */
    private static WeaponAttributes merge(WeaponAttributes parent, WeaponAttributes child) {
        WeaponAttributes.Attack[] attacks = parent.attacks();
        if (child.attacks() != null) {
            int size = Math.max(child.attacks().length, parent.attacks() == null ? 0 : parent.attacks().length);
            attacks = new WeaponAttributes.Attack[size];
            for (int i = 0; i < size; i++) {
                WeaponAttributes.Attack own = i < child.attacks().length ? child.attacks()[i] : null;
                attacks[i] = own != null ? own : parent.attacks()[i];
            }
        }
        return new WeaponAttributes(
                child.attackRange() != 0 ? child.attackRange() : parent.attackRange(),
                child.rangeBonus() != 0 ? child.rangeBonus() : parent.rangeBonus(),
                child.pose() != null ? child.pose() : parent.pose(),
                child.offHandPose() != null ? child.offHandPose() : parent.offHandPose(),
                child.two_handed() != null ? child.two_handed() : parent.two_handed(),
                child.category() != null ? child.category() : parent.category(),
                attacks,
                child.trailAppearance() != null ? child.trailAppearance() : parent.trailAppearance());
    }

    /** The attributes of the stack's item, or null. */
    public static WeaponAttributes getAttributes(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : registrations.get(id);
    }

    /** The registry as the server sends it to joining clients. */
    public static Packets.WeaponRegistrySync encodeRegistry() {
        JsonObject all = new JsonObject();
        sources.forEach((id, json) -> all.add(id.toString(), JsonParser.parseString(json)));
        String text = all.toString();
        List<String> chunks = new ArrayList<>();
        for (int start = 0; start < text.length(); start += CHUNK) {
            chunks.add(text.substring(start, Math.min(text.length(), start + CHUNK)));
        }
        return new Packets.WeaponRegistrySync(chunks);
    }

    /** Rebuilds the registry from a received sync packet. */
    public static void decodeRegistry(Packets.WeaponRegistrySync sync) {
        String text = String.join("", sync.chunks());
        JsonObject all = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        Map<class_2960, String> files = new LinkedHashMap<>();
        for (String key : all.keySet()) {
            class_2960 id = class_2960.method_12829(key);
            if (id != null) files.put(id, all.get(key).toString());
        }
        apply(files);
    }
}
