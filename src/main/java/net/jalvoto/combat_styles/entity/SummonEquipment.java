/*
 * Holds an optional item id for each of seven equipment slots, read from data where any slot may
 * be left out. slots() gathers the ids that are present into a slot-keyed map, and isEmpty and
 * applyTo both build on it; applyTo looks each id up in the item registry and equips a fresh
 * stack. The static helpers copy what an entity wears and later put those copies back. Each stack
 * is set with a zero drop chance when the wearer is a mob.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.custom.Customs;

/** What a persistent summon carries: an optional item id per equipment slot. */
public record SummonEquipment(
        Optional<String> mainhand,
        Optional<String> offhand,
        Optional<String> head,
        Optional<String> chest,
        Optional<String> legs,
        Optional<String> feet,
        Optional<String> body
) {
    /** Equipment put on a summon never drops. */
    private static final float NEVER_DROPS = 0f;

    public static final SummonEquipment NONE = new SummonEquipment(
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty());

    public static final Codec<SummonEquipment> CODEC = Customs.wrap(SummonEquipment.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("mainhand").forGetter(SummonEquipment::mainhand),
            Codec.STRING.optionalFieldOf("offhand").forGetter(SummonEquipment::offhand),
            Codec.STRING.optionalFieldOf("head").forGetter(SummonEquipment::head),
            Codec.STRING.optionalFieldOf("chest").forGetter(SummonEquipment::chest),
            Codec.STRING.optionalFieldOf("legs").forGetter(SummonEquipment::legs),
            Codec.STRING.optionalFieldOf("feet").forGetter(SummonEquipment::feet),
            Codec.STRING.optionalFieldOf("body").forGetter(SummonEquipment::body)
    ).apply(instance, SummonEquipment::new)));

    public boolean isEmpty() {
        return slots().isEmpty();
    }

    /** Which slots carry an item. */
    public Map<class_1304, String> slots() {
        // EnumMap iterates in the slot enum's order, so equipping follows that order whatever
        // order the fields were written in.
        Map<class_1304, String> slots = new EnumMap<>(class_1304.class);
        mainhand.ifPresent(id -> slots.put(class_1304.field_6173, id));
        offhand.ifPresent(id -> slots.put(class_1304.field_6171, id));
        head.ifPresent(id -> slots.put(class_1304.field_6169, id));
        chest.ifPresent(id -> slots.put(class_1304.field_6174, id));
        legs.ifPresent(id -> slots.put(class_1304.field_6172, id));
        feet.ifPresent(id -> slots.put(class_1304.field_6166, id));
        body.ifPresent(id -> slots.put(class_1304.field_48824, id));
        return slots;
    }

    /** Puts this equipment on a summon. Unknown ids are skipped. */
    public void applyTo(class_1309 entity) {
        for (Map.Entry<class_1304, String> slot : slots().entrySet()) {
            // An id that fails to parse gives null, and one not in the item registry is skipped,
            // so a mistyped id leaves that slot as it was instead of failing the whole apply.
            class_2960 id = class_2960.method_12829(slot.getValue());
            if (id == null || !class_7923.field_41178.method_10250(id)) continue;
            equip(entity, slot.getKey(), new class_1799(class_7923.field_41178.method_10223(id)));
        }
    }

    /** Equips copies of the given non-empty stacks on a summon. */
    public static void applyStacks(class_1309 entity, Map<class_1304, class_1799> stacks) {
        for (Map.Entry<class_1304, class_1799> slot : stacks.entrySet()) {
            // Empty stacks are skipped, so a snapshot never clears a slot; equipping copies keeps
            // the caller's stacks unshared with the entity.
            if (slot.getValue().method_7960()) continue;
            equip(entity, slot.getKey(), slot.getValue().method_7972());
        }
    }

    /** Puts one stack on a summon, with a zero drop chance. */
    private static void equip(class_1309 entity, class_1304 slot, class_1799 stack) {
        entity.method_5673(slot, stack);
        // Only mobs carry drop chances; other living entities just receive the stack.
        if (entity instanceof class_1308 mob) mob.method_5946(slot, NEVER_DROPS);
    }

    /** Copies of every non-empty stack the entity wears, by slot. */
    public static Map<class_1304, class_1799> snapshotOf(class_1309 entity) {
        Map<class_1304, class_1799> held = new EnumMap<>(class_1304.class);
        // Walks every slot the enum defines, including any that slots() never fills, and stores
        // copies so later changes to the worn stacks leave the snapshot unchanged.
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = entity.method_6118(slot);
            if (!stack.method_7960()) held.put(slot, stack.method_7972());
        }
        return held;
    }
}
