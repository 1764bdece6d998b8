package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

/**
 * Which summon events reach an effect's callbacks, and for which summoned entities.
 *
 * @param entities summon entity ids that may fire; empty means every summon
 */
public record SummonGate(boolean onSpawn, boolean onDeath, boolean onKill, List<String> entities) {

    /** The field names in the serialized form. */
    public static final String ON_SPAWN = "on_summon_spawn";
    public static final String ON_DEATH = "on_summon_death";
    public static final String ON_KILL = "on_summon_kill";
    public static final String ENTITIES = "summon_entities";

    /**
     * Listens for nothing, so rejects() lets every context through.
     */
    public static final SummonGate ANY = new SummonGate(false, false, false, List.of());

    public static final MapCodec<SummonGate> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf(ON_SPAWN, false).forGetter(SummonGate::onSpawn),
            Codec.BOOL.optionalFieldOf(ON_DEATH, false).forGetter(SummonGate::onDeath),
            Codec.BOOL.optionalFieldOf(ON_KILL, false).forGetter(SummonGate::onKill),
            Codec.STRING.listOf().optionalFieldOf(ENTITIES, List.of()).forGetter(SummonGate::entities)
    ).apply(instance, SummonGate::new));

    public SummonGate {
        entities = entities == null ? List.of() : List.copyOf(entities);
    }

    /** True when no summon event is listened for. */
    public boolean isEmpty() {
        // The entity list is ignored here. A gate that sets only summon_entities still passes
        // everything.
        return !onSpawn && !onDeath && !onKill;
    }

    /**
     * The switch has no default, so a new Kind will not compile until it is mapped here.
     */
    public boolean hears(SummonEvent.Kind incident) {
        return switch (incident) {
            case SPAWN -> onSpawn;
            case DEATH -> onDeath;
            case KILL -> onKill;
        };
    }

    /**
     * What the context fails, or null when it passes this gate or the gate listens for
     * nothing.
     */
    public String rejects(EquipmentContext context) {
        // Checks run in order and the first failure is named, so a missing event is reported
        // before a wrong kind or entity.
        if (isEmpty()) return null;
        var event = context == null ? null : context.summoned();
        if (event == null) return "summon event";
        if (!hears(event.kind())) {
            // For example, a gate that sets only on_summon_spawn rejects a death with "summon
            // event (death)".
            return "summon event (" + event.kind().name().toLowerCase(Locale.ROOT) + ")";
        }
        // An unknown summon has an empty id, so it fails any non-empty entity list.
        if (!entities.isEmpty() && !entities.contains(event.summonId())) return "summon_entities";
        return null;
    }
}
