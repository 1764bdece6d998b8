package net.jalvoto.combat_styles.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.jalvoto.combat_styles.entity.SummonData;
import net.jalvoto.combat_styles.network.SummonSyncPayload;

/**
 * Client view of synced summons: which entity ids are summons, their
 * uuid, their owner and whether they are spectral. The learned owner is
 * written onto the entity's own {@link SummonData} when it is missing.
 */
public final class ClientSummons {
    private ClientSummons() { }

    private record Known(UUID entityUuid, UUID owner, boolean spectral) { }

    private final static Map<Integer, Known> KNOWN = new ConcurrentHashMap<>();

    public static void accept(SummonSyncPayload payload) {
        if (payload == null) return;
        // Stored even when the entity is not loaded yet. The owner is bound later, when
        // ownedByLocalPlayer sees it.
        KNOWN.put(payload.entityId(), new Known(payload.entityUuid(), payload.owner(), payload.spectral()));
        class_310 minecraft = class_310.method_1551();
        class_1297 entity = minecraft.field_1687 == null ? null : minecraft.field_1687.method_8469(payload.entityId());
        // With no entity, or a uuid mismatch, bind does nothing.
        bind(entity, known(entity));
    }

    /**
     * The entry for this entity instance. An entry whose uuid differs
     * from the live entity's belongs to another entity that used the
     * same id; it is dropped.
     */
    private static Known known(class_1297 entity) {
        if (entity == null) return null;
        Known known = KNOWN.get(entity.method_5628());
        if (known == null) return null;
        // Entity ids get reused. A uuid mismatch discards the entry, so ownership returns only
        // with a new payload.
        if (!known.entityUuid().equals(entity.method_5667())) {
            KNOWN.remove(entity.method_5628());
            return null;
        }
        return known;
    }

    /** Writes the learned owner onto the entity when it has none yet. */
    private static void bind(class_1297 entity, Known known) {
        // Never overwrites an owner the entity already has.
        if (known != null && entity instanceof SummonData data && data.combat_styles$summonOwner() == null) {
            data.combat_styles$setSummonOwnerId(known.owner());
        }
    }

    /**
     * Whether the entity is a known spectral summon.
     */
    public static boolean spectral(class_1297 entity) {
        Known known = known(entity);
        return known != null && known.spectral();
    }

    /**
     * Whether the entity is a known summon owned by the local player.
     * Binds the learned owner onto the entity as a side effect.
     */
    public static boolean ownedByLocalPlayer(class_1297 entity) {
        Known known = known(entity);
        if (known == null) return false;
        bind(entity, known);
        class_310 minecraft = class_310.method_1551();
        // False when there is no local player.
        return minecraft.field_1724 != null && known.owner().equals(minecraft.field_1724.method_5667());
    }

    public static void clear() {
        KNOWN.clear();
    }

}
