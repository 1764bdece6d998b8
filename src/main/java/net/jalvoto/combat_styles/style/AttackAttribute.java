/*
 * Models one attack modifier as an amount, an operation, and stacks and set flags, with a codec
 * that reads either a bare number or a full object. Operation names pass through operationOf and
 * operationName, which map two names to field_6330 and field_6331 and send everything else to
 * field_6328. The shorter constructors and flat fill the same defaults the object codec uses for
 * absent fields.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.class_1322;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * One modifier on an attack. The codec accepts a bare number (a stacking flat add) or the full
 * object with operation, stacks and set flags.
 */
public record AttackAttribute(double amount, class_1322.class_1323 operation, boolean stacks, boolean set) {

    public static final String OPERATION_SET = "set";

    /**
     * Decoding is lenient: an unrecognised name loads as field_6328 and encodes back as add_value.
     */
    public static final Codec<class_1322.class_1323> OPERATION_CODEC = Codec.STRING.xmap(
            AttackAttribute::operationOf,
            AttackAttribute::operationName);

    /**
     * Only amount is required. A missing operation, stacks or set becomes field_6328, true and
     * false, the same values flat uses.
     */
    private static final Codec<AttackAttribute> FULL = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("amount").forGetter(AttackAttribute::amount),
            OPERATION_CODEC.optionalFieldOf("operation", class_1322.class_1323.field_6328).forGetter(AttackAttribute::operation),
            Codec.BOOL.optionalFieldOf("stacks", true).forGetter(AttackAttribute::stacks),
            Codec.BOOL.optionalFieldOf("set", false).forGetter(AttackAttribute::set)
    ).apply(instance, (amount, operation, stacks, set) ->
            new AttackAttribute(amount, operation, stacks, set)));

    /**
     * Encoding writes a bare number when the operation is field_6328, stacks is true and set is
     * false; anything else is written as the full object.
     */
    public static final Codec<AttackAttribute> CODEC = Customs.wrap(
            AttackAttribute.class,
            Codec.either(Codec.DOUBLE, FULL).xmap(
                    either -> either.map(AttackAttribute::flat, value -> value),
                    value -> value.operation() == class_1322.class_1323.field_6328 && value.stacks() && !value.set()
                            ? Either.left(value.amount()) : Either.right(value)));

    public AttackAttribute(double amount, class_1322.class_1323 operation, boolean stacks) {
        this(amount, operation, stacks, false);
    }

    public AttackAttribute(double amount, class_1322.class_1323 operation) {
        this(amount, operation, true);
    }

    public static class_1322.class_1323 operationOf(String raw) {
        // Null is read as an empty name and so falls to field_6328. Matching ignores case, e.g.
        // "MULTIPLY_BASE" gives field_6330.
        return switch (raw == null ? "" : raw.toLowerCase(Locale.ROOT)) {
            case "multiply_base" -> class_1322.class_1323.field_6330;
            case "multiply_total" -> class_1322.class_1323.field_6331;
            default -> class_1322.class_1323.field_6328;
        };
    }

    public static String operationName(class_1322.class_1323 operation) {
        return switch (operation) {
            case field_6330 -> "multiply_base";
            case field_6331 -> "multiply_total";
            default -> "add_value";
        };
    }

    /**
     * The copy always has set false, whatever this instance holds; amount and operation are kept.
     */
    public AttackAttribute withStacks(boolean value) {
        return new AttackAttribute(amount, operation, value, false);
    }

    /**
     * Equal to what a bare number decodes to, and CODEC writes it back as a bare number.
     */
    public static AttackAttribute flat(double amount) {
        return new AttackAttribute(amount, class_1322.class_1323.field_6328, true, false);
    }
}
