/*
 * Holds, for each EventKind, the OnHit payloads that run when that event fires. The compact
 * constructor normalizes every instance: it drops null keys, null payloads, empty lists, and
 * payloads equal to OnHit.EMPTY that Customs.has rejects, then stores an unmodifiable copy. with
 * and mergedWith build new instances through that same constructor. migrated copies an entry's
 * legacy onSwing and onHit payloads into events for each activation kind its triggers hear.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixEffects.OnHit;
import net.jalvoto.combat_styles.custom.Customs;

public record EventPayloads(Map<EventKind, List<OnHit>> payloads) {

    public static final String KEY = "events";

    /**
     * Accepts either one payload or a list per key. When encoding, a one-element list is written
     * as a bare payload and any other list as an array.
     */
    private static final Codec<List<OnHit>> ONE_OR_MANY = Codec.either(OnHit.CODEC, OnHit.CODEC.listOf())
            .xmap(e -> e.map(List::of, l -> l), l -> l.size() == 1 ? Either.left(l.getFirst()) : Either.right(l));

    public static final Codec<EventPayloads> CODEC = Customs.wrap(EventPayloads.class,
            Codec.unboundedMap(EventKind.CODEC, ONE_OR_MANY).xmap(EventPayloads::new, EventPayloads::payloads));

    public static final EventPayloads EMPTY = new EventPayloads(Map.of());

    public EventPayloads {
        Map<EventKind, List<OnHit>> kept = new EnumMap<>(EventKind.class);
        if (payloads != null) {
            for (Map.Entry<EventKind, List<OnHit>> entry : payloads.entrySet()) {
                // For example, a list holding null, OnHit.EMPTY with nothing custom, and one real
                // payload keeps only the real payload, and the key survives because the list is
                // not empty.
                List<OnHit> list = entry.getValue() == null ? List.of()
                        : entry.getValue().stream()
                        .filter(p -> p != null && (!p.equals(OnHit.EMPTY) || Customs.has(p))).toList();
                if (entry.getKey() == null || list.isEmpty()) continue;
                kept.put(entry.getKey(), list);
            }
        }
        payloads = Map.copyOf(kept);
    }

    public boolean isEmpty() {
        return payloads.isEmpty();
    }

    public boolean has(EventKind kind) {
        return kind != null && payloads.containsKey(kind);
    }

    public List<OnHit> get(EventKind kind) {
        List<OnHit> found = kind == null ? null : payloads.get(kind);
        return found == null ? List.of() : found;
    }

    public List<OnHit> getAll(Collection<EventKind> kinds) {
        List<OnHit> found = new ArrayList<>();
        // The result follows the order of the collection, so a kind listed twice contributes its
        // payloads twice.
        for (EventKind kind : kinds) found.addAll(get(kind));
        return found;
    }

    public EventPayloads with(EventKind kind, List<OnHit> list) {
        Map<EventKind, List<OnHit>> next = new EnumMap<>(EventKind.class);
        next.putAll(payloads);
        // A null or empty list removes the kind rather than storing an empty entry.
        if (list == null || list.isEmpty()) next.remove(kind);
        else next.put(kind, List.copyOf(list));
        return new EventPayloads(next);
    }

    public EventPayloads mergedWith(EventPayloads other) {
        if (other == null || other.isEmpty()) return this;
        Map<EventKind, List<OnHit>> next = new EnumMap<>(EventKind.class);
        next.putAll(payloads);
        for (Map.Entry<EventKind, List<OnHit>> theirs : other.payloads().entrySet()) {
            // Lists for a shared kind are joined with this instance's first. For example, ON_KILL
            // [a] merged with ON_KILL [b] gives ON_KILL [a, b].
            next.merge(theirs.getKey(), theirs.getValue(), (mine, incoming) -> {
                List<OnHit> merged = new ArrayList<>(mine);
                merged.addAll(incoming);
                return merged;
            });
        }
        return new EventPayloads(next);
    }

    public static TriggeredEffect migrated(TriggeredEffect entry, EquipmentTrigger groupTrigger) {
        EquipmentEffect effect = entry.effect();
        // An entry with neither legacy payload is returned unchanged.
        if (effect.onHit().isEmpty() && effect.onSwing().isEmpty()) return entry;

        // The kinds heard by the entry's trigger come first, and the group trigger's kinds are
        // appended without duplicates.
        List<EventKind> kinds = new ArrayList<>(EventKind.activationHeardBy(entry.trigger()));
        if (groupTrigger != null) {
            for (EventKind kind : EventKind.activationHeardBy(groupTrigger)) {
                if (!kinds.contains(kind)) kinds.add(kind);
            }
        }
        if (kinds.isEmpty()) return entry;

        // The swing payload goes before the hit payload.
        List<OnHit> legacy = new ArrayList<>(2);
        effect.onSwing().ifPresent(legacy::add);
        effect.onHit().ifPresent(legacy::add);

        EventPayloads events = effect.events();
        for (EventKind kind : kinds) {
            // Payloads already declared for a kind are kept, and the legacy list only fills kinds
            // that have none.
            if (!events.has(kind)) events = events.with(kind, legacy);
        }

        // When either trigger requires activation, the legacy fields are emptied so the payloads
        // live only under events. Otherwise they remain in both places.
        boolean eventOnly = entry.trigger().requiresActivation()
                || (groupTrigger != null && groupTrigger.requiresActivation());
        EquipmentEffect moved = EquipmentEffects.withEvents(effect, events);
        if (eventOnly) {
            moved = EquipmentEffects.withOnHit(EquipmentEffects.withOnSwing(moved, Optional.empty()), Optional.empty());
        }
        return entry.withEffect(moved);
    }
}
