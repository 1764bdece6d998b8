package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * A per-slot edit applied to a {@link StyleEntry}: affixes, an attack override and affix tuning,
 * either added to or replacing what the entry already has.
 *
 * <p>{@code slot} is an index, and a negative one counts back from the end: {@code -1} is the last.
 */
public record SlotTuning(
        List<Integer> slots,
        List<String> affixes,
        Optional<AttackOverride> attack,
        Map<String, AffixTuning> affixTuning,
        String mode
) {
    public static final String MODE_ADD = "add";
    public static final String MODE_REPLACE = "replace";

    // A single value may be written bare instead of as a one-element list.
    private static final Codec<List<Integer>> SLOTS_CODEC = Codec.either(Codec.INT, Codec.INT.listOf())
            .xmap(
                    either -> either.map(List::of, list -> list),
                    list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list));

    /**
     * Same bare-or-list shape as slot. A one-element list encodes back as a bare string.
     */
    private static final Codec<List<String>> AFFIX_CODEC = Codec.either(Codec.STRING, Codec.STRING.listOf())
            .xmap(
                    either -> either.map(List::of, list -> list),
                    list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list));

    public static final Codec<SlotTuning> CODEC = Customs.wrap(SlotTuning.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    SLOTS_CODEC.optionalFieldOf("slot", List.of()).forGetter(SlotTuning::slots),
                    AFFIX_CODEC.optionalFieldOf("affixes", List.of()).forGetter(SlotTuning::affixes),
                    AttackOverride.CODEC.optionalFieldOf("attack").forGetter(SlotTuning::attack),
                    AffixTuning.MAP_CODEC.optionalFieldOf("affix_tuning", Map.of()).forGetter(SlotTuning::affixTuning),
                    Codec.STRING.optionalFieldOf("mode", MODE_ADD).forGetter(SlotTuning::mode)
            ).apply(instance, SlotTuning::new)));

    public SlotTuning {
        // The copies make the stored collections unmodifiable. List.copyOf and Map.copyOf throw on
        // null elements, keys or values.
        slots = slots == null ? List.of() : List.copyOf(slots);
        affixes = affixes == null ? List.of() : List.copyOf(affixes);
        affixTuning = affixTuning == null ? Map.of() : Map.copyOf(affixTuning);
        // Any string other than "replace" (compared ignoring case) behaves as add.
        mode = mode == null ? MODE_ADD : mode;
    }

    public boolean replaces() {
        return MODE_REPLACE.equalsIgnoreCase(mode);
    }

    /** True if any listed slot, resolved against {@code size}, equals {@code index}. */
    public boolean matches(int index, int size) {
        // No slots matches nothing, so a tuning without a slot never applies through this check.
        if (slots.isEmpty()) {
            return false;
        }
        for (int slot : slots) {
            if (resolve(slot, size) == index) {
                return true;
            }
        }
        return false;
    }

    /** Maps a negative slot to {@code size + slot}; others stay as they are. */
    public static int resolve(int slot, int size) {
        // For example, with size 5: -1 gives 4, -5 gives 0, and -6 gives -1. No range check is
        // done, so out-of-range values match no valid index.
        return slot < 0 ? size + slot : slot;
    }

    /**
     * Layers this tuning onto the entry. In add mode affixes are appended without duplicates, the
     * attack override is merged and affix tuning overrides per key; replace mode drops the entry's
     * own values first.
     */
    public StyleEntry applyTo(StyleEntry entry) {
        StyleEntry result = entry;

        // Replace mode only affects the parts this tuning actually sets. An empty affix list
        // leaves the entry's affixes untouched even in replace mode.
        if (!affixes.isEmpty()) {
            List<String> merged = new ArrayList<>(replaces() ? List.of() : result.affixIds());
            for (String id : affixes) {
                if (!merged.contains(id)) {
                    merged.add(id);
                }
            }
            result = result.withAffixes(StyleEntry.sorted(merged));
        }

        if (attack.isPresent()) {
            // When the entry has no override yet, this one is used as is in both modes.
            result = result.withAttackOverride(
                    result.attackOverride()
                            .map(existing -> replaces() ? attack.get() : merge(existing, attack.get()))
                            .orElse(attack.get()));
        }

        if (!affixTuning.isEmpty()) {
            // In add mode a tuning key replaces the entry's whole AffixTuning for that affix;
            // fields are not merged.
            Map<String, AffixTuning> merged = new LinkedHashMap<>(replaces() ? Map.of() : result.affixTuning());
            merged.putAll(affixTuning);
            result = result.withAffixTuning(merged);
        }

        return result;
    }

    /**
     * Same-operation attributes sum; otherwise the extra's attribute wins. Every other field takes
     * the extra's value when present and the base's otherwise.
     */
    private AttackOverride merge(AttackOverride base, AttackOverride extra) {
        // Keeps the base's key order, with the extra's new keys appended after it.
        Map<String, AttackAttribute> attrs = new LinkedHashMap<>(base.attributes());
        for (var entry : extra.attributes().entrySet()) {
            var existing = attrs.get(entry.getKey());
            var added = entry.getValue();
            // For example, base +2 and extra +3 under the same operation give +5. When the
            // operations differ, only the extra's value is kept.
            if (existing != null && existing.operation() == added.operation()) {
                attrs.put(entry.getKey(),
                        new AttackAttribute(existing.amount() + added.amount(), existing.operation()));
            } else {
                attrs.put(entry.getKey(), added);
            }
        }
        // affixes and affixTuning take the extra's values only when they are non-empty, so an
        // extra cannot clear the base's by leaving them empty.
        return new AttackOverride(
                extra.damageMultiplier().or(base::damageMultiplier),
                extra.angle().or(base::angle),
                extra.upswing().or(base::upswing),
                extra.rangeMultiplier().or(base::rangeMultiplier),
                extra.movementSpeedMultiplier().or(base::movementSpeedMultiplier),
                extra.hitbox().or(base::hitbox),
                extra.animation().or(base::animation),
                extra.swingSound().or(base::swingSound),
                extra.rarity().or(base::rarity),
                extra.costOverride().or(base::costOverride),
                extra.disabled().or(base::disabled),
                attrs,
                extra.ignoreAffinity().or(base::ignoreAffinity),
                extra.cooldownScale().or(base::cooldownScale),
                extra.hastensNext().or(base::hastensNext),
                extra.drag().or(base::drag),
                extra.behaviour().or(base::behaviour),
                extra.damageType().or(base::damageType),
                extra.affixes().isEmpty() ? base.affixes() : extra.affixes(),
                extra.affixTuning().isEmpty() ? base.affixTuning() : extra.affixTuning(),
                extra.scaleAnimation().or(base::scaleAnimation),
                extra.conditions().or(base::conditions),
                extra.stylePage().or(base::stylePage));
    }
}
