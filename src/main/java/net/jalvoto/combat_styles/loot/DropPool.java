/*
 * Describes one drop rule decoded from data by CODEC: its chance, the entries and style page count
 * it adds, and the tables, entity types, entity tags, structures and structure tags that select
 * it. The compact constructor turns null lists and a null rarity into empty values and stores
 * immutable copies, so every accessor is non-null and the with-copies can pass fields straight
 * back in. matches decides whether the rule applies to one roll by checking exact table ids, then
 * table substrings, then the killed entity, then the structures at the spot. A single hit in any
 * of these is enough.
 */
package net.jalvoto.combat_styles.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * The subject of one rule - what to drop when a table rolls, and which tables, entities and
 * structures it applies to.
 */
public record DropPool(
        double chance,
        List<String> tables,
        List<String> tablePatterns,
        List<String> entities,
        List<String> entityTags,
        List<String> structures,
        List<String> structureTags,
        List<DropEntry> entries,
        int stylePages,
        Optional<StyleRarity> rarity
) {
    public static final String KEY_CHANCE = "chance";
    public static final String KEY_TABLES = "tables";
    public static final String KEY_TABLE_PATTERNS = "table_patterns";
    public static final String KEY_ENTITIES = "entities";
    public static final String KEY_ENTITY_TAGS = "entity_tags";
    public static final String KEY_STRUCTURES = "structures";
    public static final String KEY_STRUCTURE_TAGS = "structure_tags";
    public static final String KEY_ENTRIES = "entries";
    public static final String KEY_STYLE_PAGES = "style_pages";
    public static final String KEY_RARITY = "rarity";

    /** A pool with no style pages adds nothing on top of its entries. */
    public static final int NO_STYLE_PAGES = 0;

    /** Optional prefix marking a tag id in the entity and structure tag lists. */
    public static final String TAG_MARKER = "#";
    /**
     * A pool whose data leaves out "chance" decodes with 0.0 here and in EMPTY.
     */
    private static final double NEVER = 0.0;

    /**
     * Every field is optional, so an empty object decodes to the same values as EMPTY. Entries
     * accept either a bare item id string or a full object through DropEntry.CODEC.
     */
    public static final Codec<DropPool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.optionalFieldOf(KEY_CHANCE, NEVER).forGetter(DropPool::chance),
            Codec.STRING.listOf().optionalFieldOf(KEY_TABLES, List.of()).forGetter(DropPool::tables),
            Codec.STRING.listOf().optionalFieldOf(KEY_TABLE_PATTERNS, List.of()).forGetter(DropPool::tablePatterns),
            Codec.STRING.listOf().optionalFieldOf(KEY_ENTITIES, List.of()).forGetter(DropPool::entities),
            Codec.STRING.listOf().optionalFieldOf(KEY_ENTITY_TAGS, List.of()).forGetter(DropPool::entityTags),
            Codec.STRING.listOf().optionalFieldOf(KEY_STRUCTURES, List.of()).forGetter(DropPool::structures),
            Codec.STRING.listOf().optionalFieldOf(KEY_STRUCTURE_TAGS, List.of()).forGetter(DropPool::structureTags),
            DropEntry.CODEC.listOf().optionalFieldOf(KEY_ENTRIES, List.of()).forGetter(DropPool::entries),
            Codec.INT.optionalFieldOf(KEY_STYLE_PAGES, NO_STYLE_PAGES).forGetter(DropPool::stylePages),
            StyleRarity.CODEC.optionalFieldOf(KEY_RARITY).forGetter(DropPool::rarity)
    ).apply(instance, DropPool::new));

    /** Used where a pool must exist but nothing should drop. */
    public static final DropPool EMPTY = new DropPool(
            NEVER, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), NO_STYLE_PAGES, Optional.empty()
    );

    public DropPool {
        tables = copy(tables);
        tablePatterns = copy(tablePatterns);
        entities = copy(entities);
        entityTags = copy(entityTags);
        structures = copy(structures);
        structureTags = copy(structureTags);
        entries = entries == null ? List.of() : List.copyOf(entries);
        // A negative count is clamped, so "style_pages": -3 is stored as 0 and dropsAnything then
        // depends on the entries alone.
        stylePages = Math.max(0, stylePages);
        rarity = rarity == null ? Optional.empty() : rarity;
    }

    private static List<String> copy(List<String> values) {
        return values == null ? List.of() : List.copyOf(values);
    }

    /** A copy with its entries replaced. */
    public DropPool withEntries(List<DropEntry> entries) {
        return new DropPool(chance, tables, tablePatterns, entities, entityTags, structures, structureTags, entries, stylePages, rarity);
    }

    /** A copy with a new chance, leaving everything else untouched. */
    public DropPool withChance(double chance) {
        return new DropPool(chance, tables, tablePatterns, entities, entityTags, structures, structureTags, entries, stylePages, rarity);
    }

    /** True when this pool produces something, items or a page, and so is worth running. */
    public boolean dropsAnything() {
        return !entries.isEmpty() || stylePages > 0;
    }

    /**
     * Whether this pool applies to a given roll. A table name OR a killed entity OR a structure
     * is enough.
     */
    public boolean matches(String tableId, class_1297 entity, Set<String> structuresHere) {
        for (String id : tables) {
            if (id.equalsIgnoreCase(tableId)) return true;
        }
        for (String pattern : tablePatterns) {
            // An empty pattern is skipped because contains("") would match every table. Unlike the
            // exact ids above, this check is case-sensitive, so "chests/" matches
            // "minecraft:chests/simple_dungeon" but "Chests/" does not.
            if (!pattern.isEmpty() && tableId.contains(pattern)) return true;
        }
        return matchesEntity(entity) || matchesStructure(structuresHere);
    }

    private boolean matchesStructure(Set<String> structuresHere) {
        // Configured ids and tags are lowercased before the lookup, but the caller's set is used
        // as given. It must therefore hold lowercase structure ids, with tags written as "#"
        // followed by the lowercase id.
        if (structuresHere == null || structuresHere.isEmpty()) return false;
        for (String id : structures) {
            if (structuresHere.contains(id.toLowerCase(Locale.ROOT))) return true;
        }
        for (String tag : structureTags) {
            // "#minecraft:village" and "minecraft:village" both become the lookup key
            // "#minecraft:village", so the marker is optional in the data.
            String bare = (tag.startsWith(TAG_MARKER) ? tag.substring(1) : tag).toLowerCase(Locale.ROOT);
            if (structuresHere.contains(TAG_MARKER + bare)) return true;
        }
        return false;
    }

    private boolean matchesEntity(class_1297 entity) {
        if (entity == null) return false;
        // The entity's type is looked up in the entity type registry, giving a "namespace:path" id
        // that is compared to each entry without regard to case.
        String id = class_7923.field_41177.method_10221(entity.method_5864()).toString();
        for (String wanted : entities) {
            if (wanted.equalsIgnoreCase(id)) return true;
        }
        for (String tag : entityTags) {
            // The marker is optional here too. A string that does not parse as an identifier
            // yields null, and that tag is skipped rather than failing the whole match.
            class_2960 tagId = class_2960.method_12829(tag.startsWith(TAG_MARKER) ? tag.substring(1) : tag);
            if (tagId != null && entity.method_5864().method_20210(class_6862.method_40092(class_7924.field_41266, tagId))) {
                return true;
            }
        }
        return false;
    }
}
