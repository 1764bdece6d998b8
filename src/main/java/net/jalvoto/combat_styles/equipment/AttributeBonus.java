/*
 * Holds one attribute bonus and converts it to and from JSON: CODEC reads either a bare number,
 * turned into a bonus by flat, or an object decoded by EXPANDED, and when writing it emits the
 * bare number whenever isPlain holds. The with methods return changed copies, never altering the
 * record. The slot is kept as an optional name, where the accessory slot counts the same as no
 * slot, and vanillaSlot maps the other names to equipment slots. The bonus converts to and from
 * AttackAttribute, and the slot is lost in that conversion.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1322;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.style.AttackAttribute;

/**
 * One attribute bonus.
 *
 * <p>The flat JSON form (a plain number) stays valid: it is a bonus with the default operation,
 * {@code stacks} allowed, not {@code set}, and no slot. Any other bonus is written in the
 * expanded form.
 */
public record AttributeBonus(
        double amount,
        class_1322.class_1323 operation,
        boolean stacks,
        boolean set,
        Optional<String> slot
) {
    /**
     * slotName returns this name whenever slot is empty.
     */
    public static final String SLOT_ACCESSORY = "accessory";

    /**
     * slotOf recognises only the six names after the accessory entry.
     */
    public static final List<String> SLOTS = List.of(
            SLOT_ACCESSORY, "mainhand", "offhand", "head", "chest", "legs", "feet"
    );

    /**
     * Every optional field defaults to the value flat uses, so an object with only "amount"
     * decodes equal to flat(amount).
     */
    public static final Codec<AttributeBonus> EXPANDED = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("amount").forGetter(AttributeBonus::amount),
            AttackAttribute.OPERATION_CODEC
                    .optionalFieldOf("operation", class_1322.class_1323.field_6328)
                    .forGetter(AttributeBonus::operation),
            Codec.BOOL.optionalFieldOf("stacks", true).forGetter(AttributeBonus::stacks),
            Codec.BOOL.optionalFieldOf("set", false).forGetter(AttributeBonus::set),
            Codec.STRING.optionalFieldOf("slot").forGetter(AttributeBonus::slot)
    ).apply(instance, AttributeBonus::new));

    /**
     * Decoding tries a bare number before the object form. Encoding picks the number only when
     * isPlain holds. For example, flat(2.5) writes 2.5, while flat(2.5).withSet(true) is written
     * as an object.
     */
    public static final Codec<AttributeBonus> CODEC = Customs.wrap(
            AttributeBonus.class,
            Codec.either(Codec.DOUBLE, EXPANDED)
                    .xmap(
                            either -> either.map(AttributeBonus::flat, b -> b),
                            bonus -> bonus.isPlain()
                                    ? Either.left(bonus.amount())
                                    : Either.right(bonus)
                    )
    );

    public static AttributeBonus flat(double amount) {
        return new AttributeBonus(
                amount, class_1322.class_1323.field_6328, true, false, Optional.empty()
        );
    }

    /**
     * Checks exactly the defaults that flat sets; any one difference makes CODEC write the
     * expanded form.
     */
    public boolean isPlain() {
        return operation == class_1322.class_1323.field_6328
                && stacks
                && !set
                && slot.isEmpty();
    }

    public AttributeBonus withAmount(double value) {
        return new AttributeBonus(value, operation, stacks, set, slot);
    }

    public AttributeBonus withOperation(class_1322.class_1323 value) {
        return new AttributeBonus(amount, value, stacks, set, slot);
    }

    public AttributeBonus withStacks(boolean value) {
        return new AttributeBonus(amount, operation, value, set, slot);
    }

    public AttributeBonus withSet(boolean value) {
        return new AttributeBonus(amount, operation, stacks, value, slot);
    }

    /** Null, blank or "accessory" all clear the slot. */
    public AttributeBonus withSlot(String value) {
        // This keeps "accessory" out of slot, but the constructor and codec can still store it, so
        // usesAccessorySlot checks for that name as well.
        return new AttributeBonus(
                amount, operation, stacks, set,
                value == null || value.isBlank() || SLOT_ACCESSORY.equals(value)
                        ? Optional.empty()
                        : Optional.of(value)
        );
    }

    public String slotName() {
        return slot.orElse(SLOT_ACCESSORY);
    }

    /** True when no slot is given or the slot is the accessory slot. */
    public boolean usesAccessorySlot() {
        return slot.map(SLOT_ACCESSORY::equals).orElse(true);
    }

    /**
     * The equipment slot this bonus names. {@code null} for no slot, the accessory slot or an
     * unknown name.
     */
    public class_1304 vanillaSlot() {
        return slot.map(AttributeBonus::slotOf).orElse(null);
    }

    /**
     * The slot is dropped, and of() sets an empty slot, so converting there and back loses the
     * slot.
     */
    public AttackAttribute asAttackAttribute() {
        return new AttackAttribute(amount, operation, stacks, set);
    }

    public static AttributeBonus of(AttackAttribute attribute) {
        // A null attribute yields a null bonus rather than a flat one.
        return attribute == null
                ? null
                : new AttributeBonus(
                attribute.amount(), attribute.operation(), attribute.stacks(), attribute.set(),
                Optional.empty()
        );
    }

    private static class_1304 slotOf(String slot) {
        // The name is lower-cased with Locale.ROOT, so "MainHand" matches; null becomes "" and,
        // like "accessory" or any unknown name, falls through to null.
        return switch (slot == null ? "" : slot.toLowerCase(Locale.ROOT)) {
            case "mainhand" -> class_1304.field_6173;
            case "offhand" -> class_1304.field_6171;
            case "head" -> class_1304.field_6169;
            case "chest" -> class_1304.field_6174;
            case "legs" -> class_1304.field_6172;
            case "feet" -> class_1304.field_6166;
            default -> null;
        };
    }
}
