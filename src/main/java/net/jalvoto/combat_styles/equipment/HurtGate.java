package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.DamageTypeMatch;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Requirements on the incoming damage that fires a reaction.
 *
 * <ul>
 *   <li><b>{@code damage_*}</b> &mdash; the amount of the single hit being taken.</li>
 *   <li><b>{@code total_damage_above}</b> &mdash; the total carried by the hurt event.</li>
 * </ul>
 * <p>Comparisons are exclusive of their own value: {@code damage_above: 5} excludes a hit for
 * exactly 5.</p>
 *
 * <p>{@code taken_damage_type} holds the hit to the listed damage types. {@code attacker}
 * narrows on the entity that dealt the damage, by full id or path. An empty list matches any.</p>
 */
public record HurtGate(boolean enabled, List<String> damageTypes,
                       Optional<Float> above, Optional<Float> below,
                       Optional<Float> totalAbove, List<String> attackers) {

    /**
     * ANY is disabled and has no requirements, so isEmpty holds and rejects always returns null.
     */
    public static final HurtGate ANY = new HurtGate(false, List.of(),
            Optional.empty(), Optional.empty(), Optional.empty(), List.of());

    /**
     * Decoded gates default to enabled, so even an object with no keys makes rejects demand a hurt
     * event.
     */
    public static final Codec<HurtGate> CODEC = Customs.wrap(HurtGate.class, RecordCodecBuilder.create(i -> i.group(
            // An omitted flag defaults to enabled
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(HurtGate::enabled),
            Codec.STRING.listOf().optionalFieldOf("taken_damage_type", List.of()).forGetter(HurtGate::damageTypes),
            Codec.FLOAT.optionalFieldOf("damage_above").forGetter(HurtGate::above),
            Codec.FLOAT.optionalFieldOf("damage_below").forGetter(HurtGate::below),
            Codec.FLOAT.optionalFieldOf("total_damage_above").forGetter(HurtGate::totalAbove),
            Codec.STRING.listOf().optionalFieldOf("attacker", List.of()).forGetter(HurtGate::attackers)
    ).apply(i, HurtGate::new)));

    public HurtGate {
        // Null lists become empty, and given lists are copied unmodifiable, so later edits to the
        // caller's list never reach the gate.
        damageTypes = damageTypes == null ? List.of() : List.copyOf(damageTypes);
        attackers = attackers == null ? List.of() : List.copyOf(attackers);
    }

    /** A disabled gate with no requirements has nothing to check. */
    public boolean isEmpty() {
        // Any requirement makes the gate non-empty even with enabled false, so such a gate still
        // demands a hurt event.
        return !this.enabled && this.damageTypes.isEmpty() && this.above.isEmpty()
                && this.below.isEmpty() && this.totalAbove.isEmpty() && this.attackers.isEmpty();
    }

    /**
     * @return the reason fragment, or {@code null} when the style is unaffected
     */
    public String rejects(final EquipmentContext context) {
        if (this.isEmpty()) return null;

        HurtEvent hurt = context.hurt();
        // Without a hurt event there is nothing to read the gate against
        if (hurt == null) return "hurt (this is not a hurt event)";

        // The check order fixes which reason is reported: damage type, then amount, then total,
        // then attacker.
        if (!DamageTypeMatch.matches(this.damageTypes, hurt.source())) return "taken_damage_type";

        // Strict bounds: damage_above 5 rejects a hit of exactly 5, and damage_below 5 rejects it
        // too.
        if (this.above.isPresent() && hurt.amount() <= this.above.get()) return "damage_above";
        if (this.below.isPresent() && hurt.amount() >= this.below.get()) return "damage_below";

        // With total_damage_above 10, a total of exactly 10 is rejected.
        if (this.totalAbove.isPresent() && hurt.total() <= this.totalAbove.get()) {
            return "total_damage_above";
        }

        // An empty attacker list skips this check, so a hit with no attacker passes it.
        if (!this.attackers.isEmpty() && !this.namesAttacker(hurt.attacker())) return "attacker";

        return null;
    }

    private boolean namesAttacker(final class_1297 attacker) {
        // A hit with no attacker fails a non-empty attacker list.
        if (attacker == null) return false;

        class_2960 id = class_7923.field_41177.method_10221(attacker.method_5864());
        if (id == null) return false;

        String full = id.toString();
        for (String entry : this.attackers) {
            // An entry matches the full id or its path alone. For id a:b, both "a:b" and "b"
            // match, but "c:b" does not.
            if (entry.equals(full) || entry.equals(id.method_12832())) return true;
        }
        return false;
    }
}
