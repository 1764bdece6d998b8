package net.jalvoto.combat_styles.attribute;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_5132;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * The mod's own custom attributes, namespace {@code combat_styles:}: the attack budget
 * multiplier (percent, 100 = identity), the flat attack budget bonus, and the melee
 * knockback scale (1.0 = identity).
 */
public final class ModAttributes {

    public static final DeferredRegister<class_1320> ATTRIBUTES =
            DeferredRegister.create("combat_styles", class_7924.field_41251);

    /** Percent-scale (100 = identity), not the multiplier factor (1.0). */
    public static final String BUDGET_MULTIPLIER_ID = "attack_budget_multiplier";
    public static final String BUDGET_FLAT_ID = "attack_budget_flat";

    /**
     * 100 here maps to a factor of 1.0 in BudgetAttributes.apply.
     */
    public static final double MULTIPLIER_DEFAULT = 100.0;
    public static final double FLAT_DEFAULT = 0.0;

    public static final String MELEE_KNOCKBACK_ID = "melee_knockback";
    /** 1.0 is identity: this scales the knockback magnitude only. */
    public static final double MELEE_KNOCKBACK_DEFAULT = 1.0;
    /**
     * Caps the knockback scale at ten times the normal strength.
     */
    private static final double MELEE_KNOCKBACK_MAX = 10.0;

    /**
     * The range is 0 to 10000 percent, so the factor is at most ×100. The attribute is marked
     * tracked so its value is synced to clients.
     */
    public static final RegistrySupplier<class_1320> BUDGET_MULTIPLIER =
            ATTRIBUTES.register(BUDGET_MULTIPLIER_ID, () ->
                    new class_1329("attribute.name.combat_styles.attack_budget_multiplier",
                            MULTIPLIER_DEFAULT, 0.0, 10000.0).method_26829(true));

    /**
     * The flat bonus is bounded to ±1024 budget points.
     */
    public static final RegistrySupplier<class_1320> BUDGET_FLAT =
            ATTRIBUTES.register(BUDGET_FLAT_ID, () ->
                    new class_1329("attribute.name.combat_styles.attack_budget_flat",
                            FLAT_DEFAULT, -1024.0, 1024.0).method_26829(true));

    public static final RegistrySupplier<class_1320> MELEE_KNOCKBACK =
            ATTRIBUTES.register(MELEE_KNOCKBACK_ID, () ->
                    new class_1329("attribute.name.combat_styles.melee_knockback",
                            MELEE_KNOCKBACK_DEFAULT, 0.0, MELEE_KNOCKBACK_MAX).method_26829(true));

    private ModAttributes() {}

    public static void register() {
        // Must run before appendTo or any lookup can resolve these attributes in the registry.
        ATTRIBUTES.register();
    }

    /** Adds the mod's attributes with their defaults to an attribute container builder. */
    public static void appendTo(class_5132.class_5133 builder) {
        if (builder == null) return;
        // Each add is skipped when its attribute is unregistered, so calling this before
        // registration adds nothing, without error.
        addTo(builder, BUDGET_MULTIPLIER_ID, MULTIPLIER_DEFAULT);
        addTo(builder, BUDGET_FLAT_ID, FLAT_DEFAULT);
        addTo(builder, MELEE_KNOCKBACK_ID, MELEE_KNOCKBACK_DEFAULT);
    }

    /** Skips an attribute that isn't registered yet. */
    private static void addTo(class_5132.class_5133 builder, String path, double base) {
        class_7923.field_41190.method_40264(class_5321.method_29179(class_7924.field_41251, CombatStyles.id(path)))
                .ifPresent(holder -> builder.method_26868(holder, base));
    }
}
