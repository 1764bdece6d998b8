/*
 * Holds the item requirements a style places on its holder, one optional ItemMatch per equipment
 * slot, plus a list of accessory matches and a match for the holder's own stack, decoded by CODEC
 * under the slot-name constants. rejects walks the six equipment slots in slotted() order, then
 * the self stack, then each accessory, and returns "items." plus the key of the first requirement
 * that fails. ItemGateText reads the same slotted(), self() and accessories() views to phrase
 * these requirements for display.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Item requirements for a style.
 *
 * <p>Every slot is checked independently. Accessories can live in many slots, so
 * {@code accessories} is a list of {@link AccessoryMatch} rather than a fixed set of names.</p>
 */
public record ItemGate(Optional<ItemMatch> mainHand, Optional<ItemMatch> offHand,
                       Optional<ItemMatch> head, Optional<ItemMatch> chest,
                       Optional<ItemMatch> legs, Optional<ItemMatch> feet,
                       List<AccessoryMatch> accessories, Optional<ItemMatch> self) {

    /**
     * Each key serves three purposes: it names the codec field, it is the suffix of a rejection
     * reason, and ItemGateText appends it to its slot translation prefix, so renaming one changes
     * all three.
     */
    public static final String MAIN_HAND = "main_hand";
    public static final String OFF_HAND = "off_hand";
    public static final String HEAD = "head";
    public static final String CHEST = "chest";
    public static final String LEGS = "legs";
    public static final String FEET = "feet";
    public static final String ACCESSORIES = "accessories";
    public static final String SELF = "self";

    /**
     * Lists the six equipment keys in the same order slotted() pairs them; accessories and self
     * are left out.
     */
    public static final List<String> SLOTS = List.of(MAIN_HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET);

    /** Leads every derived reason. */
    private static final String REASON_PREFIX = "items.";

    /** One named slot paired with the stack it is read from. */
    public record Slotted(String key, class_1304 slot, ItemMatch match) { }

    /** No requirements at all. */
    public static final ItemGate NONE = new ItemGate(Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            List.of(), Optional.empty());

    /**
     * A missing slot field decodes as an empty Optional, and a missing accessories field decodes
     * as an empty list.
     */
    public static final Codec<ItemGate> CODEC = Customs.wrap(ItemGate.class, RecordCodecBuilder.create(i -> i.group(
            ItemMatch.CODEC.optionalFieldOf(MAIN_HAND).forGetter(ItemGate::mainHand),
            ItemMatch.CODEC.optionalFieldOf(OFF_HAND).forGetter(ItemGate::offHand),
            ItemMatch.CODEC.optionalFieldOf(HEAD).forGetter(ItemGate::head),
            ItemMatch.CODEC.optionalFieldOf(CHEST).forGetter(ItemGate::chest),
            ItemMatch.CODEC.optionalFieldOf(LEGS).forGetter(ItemGate::legs),
            ItemMatch.CODEC.optionalFieldOf(FEET).forGetter(ItemGate::feet),
            AccessoryMatch.CODEC.listOf().optionalFieldOf(ACCESSORIES, List.of()).forGetter(ItemGate::accessories),
            ItemMatch.CODEC.optionalFieldOf(SELF).forGetter(ItemGate::self)
    ).apply(i, ItemGate::new)));

    /**
     * Replaces a null accessories list with an empty one and copies any other list into an
     * unmodifiable one; a null self becomes empty, so isEmpty and rejects can call methods on both
     * without null checks.
     */
    public ItemGate {
        accessories = accessories == null ? List.of() : List.copyOf(accessories);
        self = self == null ? Optional.empty() : self;
    }

    /** The six equipment slots paired with the stack each inspects. */
    public List<Slotted> slotted() {
        // Builds a new list on every call, with ItemMatch.NONE in place of each absent slot, so
        // callers can loop over all six slots and skip the unused ones through match().isEmpty().
        return List.of(
                new Slotted(MAIN_HAND, class_1304.field_6173, this.mainHand.orElse(ItemMatch.NONE)),
                new Slotted(OFF_HAND, class_1304.field_6171, this.offHand.orElse(ItemMatch.NONE)),
                new Slotted(HEAD, class_1304.field_6169, this.head.orElse(ItemMatch.NONE)),
                new Slotted(CHEST, class_1304.field_6174, this.chest.orElse(ItemMatch.NONE)),
                new Slotted(LEGS, class_1304.field_6172, this.legs.orElse(ItemMatch.NONE)),
                new Slotted(FEET, class_1304.field_6166, this.feet.orElse(ItemMatch.NONE))
        );
    }

    public boolean isEmpty() {
        // An absent self counts as empty through orElse(true), so the gate is empty only when each
        // of the three groups has nothing to check.
        return this.slotted().stream().allMatch(s -> s.match().isEmpty())
                && this.accessories.stream().allMatch(AccessoryMatch::isEmpty)
                && this.self.map(ItemMatch::isEmpty).orElse(true);
    }

    /**
     * @return the reason fragment, or {@code null} when the style is unaffected
     */
    public String rejects(final class_1309 player) {
        // The order of the checks decides which reason is returned; a gate that fails on both
        // main_hand and feet reports "items.main_hand".
        for (Slotted slot : this.slotted()) {
            if (slot.match().isEmpty()) continue;

            // Each match is tested against whatever stack the player returns for that slot's
            // class_1304 value.
            if (!slot.match().test(player.method_6118(slot.slot()))) {
                return REASON_PREFIX + slot.key();
            }
        }

        // The self requirement is tested against OwnerScope.stack() rather than against any of the
        // player's slots.
        if (this.self.isPresent() && !this.self.get().isEmpty()
                && !this.self.get().test(OwnerScope.stack())) {
            return REASON_PREFIX + SELF;
        }

        for (AccessoryMatch accessory : this.accessories) {
            if (accessory.isEmpty()) continue;

            // The accessory match sees every stack that accessory.stacks(player) yields, and the
            // reason carries the slot name, so a failing accessory in slot "ring" gives
            // "items.accessories.ring".
            if (!accessory.match().test(accessory.stacks(player))) {
                return REASON_PREFIX + ACCESSORIES + "." + accessory.slot();
            }
        }

        // Null means that every non-empty requirement passed, and it is also the result for a gate
        // that has none.
        return null;
    }

}
