/*
 * Describes an affix that data files can roll onto a style, decoded through CODEC with defaults
 * for every field except the id. Nested TrailColor turns a hex string into packed colours, and
 * AppliesTo decides which styles the affix may join by checking the style's category, animation
 * and hitbox. The AffixInfo overrides expose its payloads and translation keys to callers.
 * STREAM_CODEC sends one affix over the network as a JSON string, and MAP_STREAM_CODEC sends a map
 * of them keyed by name.
 */
package net.jalvoto.combat_styles.affix;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_2960;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.api.AffixInfo;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * A data-driven modifier that can be rolled onto a style.
 */
public record StyleAffix(
        class_2960 id,
        int weight,
        StyleRarity rarity,
        Optional<TrailColor> trail,
        AffixEffects.OnHit onHit,
        AffixEffects.OnHit onSwing,
        AppliesTo appliesTo,
        double costModifier,
        double damageMultiplier,
        // Optional attack behaviour replacing the host style's.
        Optional<AttackBehaviour> behaviour,
        // Flat damage bonuses. Empty = no change.
        List<DamageBonus> damageBonus
) implements AffixInfo {

    public static final double DEFAULT_COST_MODIFIER = 1.0;

    /**
     * Roll weight used when the data omits "weight".
     */
    private static final int DEFAULT_WEIGHT = 10;

    public StyleAffix {
        // A null list becomes empty, and any other list is copied into an immutable one, so later
        // changes to the caller's list cannot reach the affix.
        damageBonus = damageBonus == null ? List.of() : List.copyOf(damageBonus);
    }

    /**
     * This affix with its on-hit and on-swing payloads replaced.
     */
    public StyleAffix withPayloads(AffixEffects.OnHit onHit, AffixEffects.OnHit onSwing) {
        // Every other component is carried over unchanged, and the rebuilt record is passed to
        // Customs.copy together with this one.
        return Customs.copy(this,
                new StyleAffix(id, weight, rarity, trail, onHit, onSwing, appliesTo,
                        costModifier, damageMultiplier, behaviour, damageBonus));
    }

    @Override
    public boolean canApplyTo(StylePage style) { return appliesTo.matches(style); }

    @Override
    public boolean firesOnSwing() { return !onSwing.isEmpty(); }

    /** True when any of the affix's on-hit damages {@link AffixEffects.Damage#converts converts}. */
    @Override
    public boolean convertsDamage() {
        // Only the on-hit payload is checked, so a converting damage in the on-swing payload does
        // not count.
        return onHit.allDamage().stream().anyMatch(AffixEffects.Damage::converts);
    }

    /** True when its on-hit payload is not empty. */
    @Override
    public boolean firesOnHit() { return !onHit.isEmpty(); }

    /** True when either payload throws a slash wave. */
    @Override
    public boolean spawnsWave() { return onSwing.slashWave().isPresent() || onHit.slashWave().isPresent(); }

    public record TrailColor(String color, boolean glows) {
        public static final Codec<TrailColor> CODEC = Customs.wrap(
                TrailColor.class,
                RecordCodecBuilder.create(i -> i.group(
                        Codec.STRING.fieldOf("color").forGetter(TrailColor::color),
                        Codec.BOOL.optionalFieldOf("glows", true).forGetter(TrailColor::glows)
                ).apply(i, TrailColor::new)));

        /** Hex (with the {@code #} optionally present; 6 or 8 hex digits) → packed RGBA; white if unparseable. */
        public long rgba() {
            // The leading # is optional, so "#ff8800" and "ff8800" parse the same way.
            String h = color.startsWith("#") ? color.substring(1) : color;
            try {
                long v = Long.parseLong(h, 16);
                // Six digits or fewer are read as RGB and get an opaque alpha byte appended:
                // "ff8800" becomes 0xFF8800FF. Longer input is taken as already packed RRGGBBAA.
                return h.length() <= 6 ? (v << 8) | 0xFFL : v;
            } catch (NumberFormatException nfe) {
                // Text that is not hex falls back to opaque white instead of failing the caller.
                return 0xFFFFFFFFL;
            }
        }

        /** The colour as fully opaque packed ARGB. */
        public int argb() { return (int) (0xFF000000L | (rgba() >> 8)); }
    }

    public record AppliesTo(List<String> hitboxes, List<String> categories, List<String> animations) {
        /**
         * With all three lists empty, every filter is skipped, so this matches any non-null style.
         */
        public static final AppliesTo ANY = new AppliesTo(List.of(), List.of(), List.of());

        public static final Codec<AppliesTo> CODEC = Customs.wrap(
                AppliesTo.class,
                RecordCodecBuilder.create(i -> i.group(
                        Codec.STRING.listOf().optionalFieldOf("hitbox", List.of()).forGetter(AppliesTo::hitboxes),
                        Codec.STRING.listOf().optionalFieldOf("categories", List.of()).forGetter(AppliesTo::categories),
                        Codec.STRING.listOf().optionalFieldOf("animations", List.of()).forGetter(AppliesTo::animations)
                ).apply(i, AppliesTo::new)));

        /**
         * Every filter that is not empty must pass, and an empty filter places no limit.
         */
        public boolean matches(StylePage style) {
            if (style == null) return false;
            // Category must equal one listed entry exactly.
            if (!categories.isEmpty() && !categories.contains(style.category())) return false;
            if (!animations.isEmpty()) {
                String anim = style.animation();
                boolean ok = false;
                for (String needle : animations) {
                    // An animation passes when it contains any listed needle as a substring, so
                    // "slash" also matches "heavy_slash". A style with no animation fails any
                    // animation filter.
                    if (anim != null && anim.contains(needle)) { ok = true; break; }
                }
                if (!ok) return false;
            }
            if (hitboxes.isEmpty()) return true;  // animation/category-only affix can apply
            WeaponAttributes.HitBoxShape styleHitbox = style.hitbox();
            if (styleHitbox == null) return false;
            for (String name : hitboxes) {
                // Hitbox names are compared with the enum constant's name, ignoring case, so
                // "horizontal_plane" matches HORIZONTAL_PLANE.
                if (name.equalsIgnoreCase(styleHitbox.name())) return true;
            }
            return false;
        }
    }

    /** Translation-key prefix. */
    public String translationKey() {
        // For example, the id example:sharpened_edge gives the prefix
        // affix.example.sharpened_edge, which the name and description keys extend.
        return "affix." + id.method_12836() + "." + id.method_12832();
    }

    @Override public String nameKey()        { return translationKey() + ".name"; }
    @Override public String descriptionKey() { return translationKey() + ".desc"; }

    /**
     * Effect label derived from the id ({@code sharpened_edge} → "Sharpened edge"), for when no
     * translation is registered.
     */
    @Override public String fallbackName() {
        String raw = id.method_12832().replace('_', ' ');
        // An empty path returns an empty string, because charAt(0) would otherwise throw.
        return raw.isEmpty() ? "" : Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    /**
     * Locale.ROOT keeps the lower-casing the same on every default locale.
     */
    @Override public String serializedId() { return id.toString().toLowerCase(Locale.ROOT); }

    /**
     * Only "id" is required. Omitted fields default to weight 10, rarity UNCOMMON, empty payloads,
     * AppliesTo.ANY, a cost modifier of 1.0, a damage multiplier of 1.0, no behaviour and no
     * damage bonuses.
     */
    public static final Codec<StyleAffix> CODEC = Customs.wrap(
            StyleAffix.class,
            RecordCodecBuilder.create(i -> i.group(
                    class_2960.field_25139.fieldOf("id").forGetter(StyleAffix::id),
                    Codec.INT.optionalFieldOf("weight", DEFAULT_WEIGHT).forGetter(StyleAffix::weight),
                    StyleRarity.CODEC.optionalFieldOf("rarity", StyleRarity.UNCOMMON).forGetter(StyleAffix::rarity),
                    TrailColor.CODEC.optionalFieldOf("trail").forGetter(StyleAffix::trail),
                    AffixEffects.OnHit.CODEC.optionalFieldOf("on_hit", AffixEffects.OnHit.EMPTY).forGetter(StyleAffix::onHit),
                    AffixEffects.OnHit.CODEC.optionalFieldOf("on_swing", AffixEffects.OnHit.EMPTY).forGetter(StyleAffix::onSwing),
                    AppliesTo.CODEC.optionalFieldOf("applies_to", AppliesTo.ANY).forGetter(StyleAffix::appliesTo),
                    Codec.DOUBLE.optionalFieldOf("cost_modifier", DEFAULT_COST_MODIFIER).forGetter(StyleAffix::costModifier),
                    Codec.DOUBLE.optionalFieldOf("damage_multiplier", 1.0).forGetter(StyleAffix::damageMultiplier),
                    AttackBehaviour.CODEC.optionalFieldOf("behaviour").forGetter(StyleAffix::behaviour),
                    DamageBonus.LIST_CODEC.optionalFieldOf("damage_bonus", List.of()).forGetter(StyleAffix::damageBonus)
            ).apply(i, StyleAffix::new)));

    public static final class_9139<ByteBuf, StyleAffix> STREAM_CODEC = class_9135.field_48554
            .method_56432(
                    s -> {
                        // JSON that parses but does not decode as an affix yields null.
                        return CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(s)).result().orElse(null);
                    },
                    a -> {
                        // An affix that fails to encode is sent as an empty string.
                        return CODEC.encodeStart(JsonOps.INSTANCE, a).result().map(JsonElement::toString).orElse("");
                    }
            );

    /**
     * A LinkedHashMap is used so the entries keep the order in which they were read.
     */
    public static final class_9139<ByteBuf, Map<String, StyleAffix>> MAP_STREAM_CODEC =
            class_9135.method_56377(LinkedHashMap::new, class_9135.field_48554, STREAM_CODEC);
}
