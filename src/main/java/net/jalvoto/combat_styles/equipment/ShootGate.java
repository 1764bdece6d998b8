package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Whether a shoot proc lets a particular shot through: the event must be a shot, optionally not fired by a
 * summon, and optionally of one of the named projectile entities.
 */
public record ShootGate(boolean enabled, List<String> entities, boolean fromSummon) {
    /** Lets every shot through. */
    public static final ShootGate ANY = new ShootGate(false, List.of(), true);

    /**
     * The codec defaults enabled to true, unlike ANY. A decoded gate with no fields is therefore
     * not empty and still requires a shot event.
     */
    public static final Codec<ShootGate> CODEC = Customs.wrap(ShootGate.class,
            RecordCodecBuilder.create(i -> i.group(
                    Codec.BOOL.optionalFieldOf("enabled", true).forGetter(ShootGate::enabled),
                    Codec.STRING.listOf().optionalFieldOf("entity", List.of()).forGetter(ShootGate::entities),
                    Codec.BOOL.optionalFieldOf("from_summon", true).forGetter(ShootGate::fromSummon)
            ).apply(i, ShootGate::new)));

    public ShootGate {
        // A null list reads as empty. The copy keeps later edits to the caller's list out of the
        // gate.
        entities = entities == null ? List.of() : List.copyOf(entities);
    }

    /** True when the gate restricts nothing. */
    public boolean isEmpty() {
        return !enabled && entities.isEmpty() && fromSummon;
    }

    /**
     * The reason the context's shot is refused, or null when it passes.
     */
    public String rejects(EquipmentContext context) {
        // Only the exact ANY shape passes everything. Setting enabled to false alone does not turn
        // the gate off while an entity list or from_summon=false remains.
        if (isEmpty()) {
            return null;
        }
        ShotEvent shot = context.shot();
        if (shot == null) {
            return "shoot (this is not a shot event)";
        }
        if (!fromSummon && shot.viaSummon()) {
            return "from_summon (a summon fired this)";
        }
        // A shot with no projectile fails a non-empty entity list.
        if (!entities.isEmpty() && !namesProjectile(shot.projectile())) {
            return "entity";
        }
        return null;
    }

    /**
     * Whether {@code projectile} is one the gate names, by full entity id or by its bare path.
     */
    private boolean namesProjectile(class_1297 projectile) {
        if (projectile == null) {
            return false;
        }
        class_2960 id = class_7923.field_41177.method_10221(projectile.method_5864());
        if (id == null) {
            return false;
        }
        String full = id.toString();
        for (String entry : entities) {
            // A bare path matches that path in every namespace, while a full id matches only its
            // own namespace.
            if (entry.equals(full) || entry.equals(id.method_12832())) {
                return true;
            }
        }
        return false;
    }
}
