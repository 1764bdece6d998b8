/*
 * Decides whether an entity type passes a filter made of allowed ids and tags plus exempt ids and
 * tags. Exemptions are checked first and always reject. After that, empty allow lists admit
 * everything; otherwise the type must match a listed id or tag. All four lists are copied into
 * immutable lists and a null list becomes empty, so ANY accepts every non-null type.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public record MobFilter(
        List<String> entities,
        List<String> entityTags,
        List<String> exemptEntities,
        List<String> exemptTags
) {

    public static final String KEY_ENTITIES = "entities";
    public static final String KEY_ENTITY_TAGS = "entity_tags";
    public static final String KEY_EXEMPT_ENTITIES = "exempt_entities";
    public static final String KEY_EXEMPT_TAGS = "exempt_tags";
    /**
     * Optional prefix on tag names: tagged accepts both "#minecraft:skeletons" and
     * "minecraft:skeletons".
     */
    public static final String TAG_MARKER = "#";

    public static final MobFilter ANY = new MobFilter(List.of(), List.of(), List.of(), List.of());

    public static final MapCodec<MobFilter> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Codec.STRING.listOf().optionalFieldOf(KEY_ENTITIES, List.of()).forGetter(MobFilter::entities),
                    Codec.STRING.listOf().optionalFieldOf(KEY_ENTITY_TAGS, List.of()).forGetter(MobFilter::entityTags),
                    Codec.STRING.listOf().optionalFieldOf(KEY_EXEMPT_ENTITIES, List.of()).forGetter(MobFilter::exemptEntities),
                    Codec.STRING.listOf().optionalFieldOf(KEY_EXEMPT_TAGS, List.of()).forGetter(MobFilter::exemptTags)
            )
            .apply(instance, MobFilter::new));

    public MobFilter {
        // List.copyOf rejects null elements, so a list that contains a null throws here.
        entities = entities == null ? List.of() : List.copyOf(entities);
        entityTags = entityTags == null ? List.of() : List.copyOf(entityTags);
        exemptEntities = exemptEntities == null ? List.of() : List.copyOf(exemptEntities);
        exemptTags = exemptTags == null ? List.of() : List.copyOf(exemptTags);
    }

    public boolean accepts(class_1299<?> type) {
        if (type == null) {
            return false;
        }
        // Matching uses the full namespaced string, so "minecraft:zombie" matches but "zombie"
        // does not.
        String id = class_7923.field_41177.method_10221(type).toString();
        if (exemptEntities.contains(id) || inAny(type, exemptTags)) {
            return false;
        }
        // Example: with only exempt tags set, any type outside those tags passes.
        if (entities.isEmpty() && entityTags.isEmpty()) {
            return true;
        }
        return entities.contains(id) || inAny(type, entityTags);
    }

    private static boolean inAny(class_1299<?> type, List<String> tags) {
        for (String raw : tags) {
            if (tagged(type, raw)) {
                return true;
            }
        }
        return false;
    }

    public static boolean tagged(class_1299<?> type, String raw) {
        if (type == null || raw == null) {
            return false;
        }
        String bare = raw.startsWith(TAG_MARKER) ? raw.substring(TAG_MARKER.length()) : raw;
        class_2960 id = class_2960.method_12829(bare);
        // An id that cannot be parsed counts as not tagged rather than throwing; the tag is looked
        // up among entity type tags.
        return id != null && type.method_20210(class_6862.method_40092(class_7924.field_41266, id));
    }
}
