/*
 * Describes a custom attack read from data: an id, its declared attack, and an optional category,
 * rarity, cost, name key and style page flag. The accessor methods fill in defaults for the
 * missing ones.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.custom.Customs;

public record CustomAttack(String id, DeclaredAttack attack, Optional<String> category,
                           Optional<StyleRarity> rarity, Optional<Double> costOverride,
                           Optional<String> nameKey, Optional<Boolean> stylePage) {

    public static final String DEFAULT_CATEGORY = "custom";

    /**
     * Only "id" and "attack" are required; the JSON key "cost" fills costOverride and "name_key"
     * fills nameKey.
     */
    public static final Codec<CustomAttack> CODEC = Customs.wrap(CustomAttack.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(CustomAttack::id),
            DeclaredAttack.CODEC.fieldOf("attack").forGetter(CustomAttack::attack),
            Codec.STRING.optionalFieldOf("category").forGetter(CustomAttack::category),
            StyleRarity.CODEC.optionalFieldOf("rarity").forGetter(CustomAttack::rarity),
            Codec.DOUBLE.optionalFieldOf("cost").forGetter(CustomAttack::costOverride),
            Codec.STRING.optionalFieldOf("name_key").forGetter(CustomAttack::nameKey),
            Codec.BOOL.optionalFieldOf("style_page").forGetter(CustomAttack::stylePage)
    ).apply(instance, CustomAttack::new)));

    /**
     * Built from CODEC, so the network form carries the same fields; the map codec collects
     * entries into a LinkedHashMap to keep their order.
     */
    public static final class_9139<ByteBuf, CustomAttack> STREAM_CODEC = class_9135.method_56368(CODEC);

    public static final class_9139<ByteBuf, Map<String, CustomAttack>> MAP_STREAM_CODEC = class_9135.method_56377(LinkedHashMap::new,
            class_9135.field_48554, STREAM_CODEC);

    public String categoryOrDefault() {
        // A missing category falls back to "custom".
        return category.orElse(DEFAULT_CATEGORY);
    }

    public StyleRarity rarityOrDefault() {
        return rarity.orElse(StyleRarity.COMMON);
    }

    public String translationKey() {
        // Without a name key, colons in the id become dots: "mod:spin" gives "style.mod.spin".
        return nameKey.orElseGet(() -> "style." + id.replace(':', '.'));
    }
}
