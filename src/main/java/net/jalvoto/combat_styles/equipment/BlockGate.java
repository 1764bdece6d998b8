package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.DamageTypeMatch;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Which blocked hit a script runs for, by damage type and by whether it was fully blocked.
 *
 * <p>An empty gate rejects nothing.
 */
public record BlockGate(
        boolean enabled,
        List<String> damageTypes,
        Optional<Boolean> fullyBlocked
) {
    /** An empty gate: rejects nothing. */
    public static final BlockGate ANY = new BlockGate(false, List.of(), Optional.empty());

    /**
     * When decoded, enabled defaults to true, so a decoded gate is empty only if it says enabled
     * false and sets nothing else.
     */
    public static final Codec<BlockGate> CODEC = Customs.wrap(
            BlockGate.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.BOOL.optionalFieldOf("enabled", Boolean.TRUE).forGetter(BlockGate::enabled),
                    Codec.STRING.listOf()
                            .optionalFieldOf("taken_damage_type", List.of())
                            .forGetter(BlockGate::damageTypes),
                    Codec.BOOL.optionalFieldOf("fully_blocked").forGetter(BlockGate::fullyBlocked)
            ).apply(instance, BlockGate::new))
    );

    public BlockGate {
        // The list is copied so later edits to the caller's list do not change the gate. A null
        // list becomes empty, and a null entry throws.
        damageTypes = damageTypes == null ? List.of() : List.copyOf(damageTypes);
    }

    public boolean isEmpty() {
        return !enabled && damageTypes.isEmpty() && fullyBlocked.isEmpty();
    }

    /**
     * The reason to skip this hit, or {@code null}.
     *
     * <p>A missing blocked hit rejects rather than matching.
     */
    public String rejects(EquipmentContext context) {
        // Only enabled false with no other field makes a gate empty. A gate with enabled false but
        // a damage type or fully_blocked still applies.
        if (isEmpty()) return null;

        BlockEvent blocked = context.blocked();
        if (blocked == null) return "shield_block (this is not a block event)";

        if (!DamageTypeMatch.matches(damageTypes, blocked.source())) return "taken_damage_type";

        if (fullyBlocked.isPresent()
                && fullyBlocked.get() != blocked.fullyBlocked()) return "fully_blocked";

        return null;
    }
}
