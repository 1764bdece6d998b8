package net.jalvoto.combat_styles.custom;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.config.OptionField;

/**
 * The code half of one registered custom: a plugin implements the callbacks it
 * cares about (each defaults to a no-op) and attaches to {@link CustomScopes}.
 */
public interface CustomHook {
    /** Scope keys this hook may attach to; empty hooks every site. */
    default Set<String> scopes() {
        // See CustomRegistry.fits: an empty set fits every scope.
        return Set.of();
    }

    /** The options form shown in the editor for this custom. Empty by default. */
    default List<OptionField> options() {
        return List.of();
    }

    /** The carrying box was applied. */
    default void onApply(CustomContext context) {}

    /** An entity was spawned. */
    default void onSpawn(CustomContext context, class_1297 spawned) {}

    /** The entity ticked. */
    default void onTick(CustomContext context, class_1297 entity) {}

    /** {@code source} hit {@code target}. */
    default void onHit(CustomContext context, class_1297 source, class_1309 target) {}

    /** The entity landed. */
    default void onLand(CustomContext context, class_1297 entity) {}

    /** @return false to stop the action. */
    default boolean test(CustomContext context) {
        // A single false from any fitting hook vetoes the action in Customs.allows, and later
        // hooks are not asked.
        return true;
    }

    /** Returns the modified damage amount. */
    default float modifyDamage(CustomContext context, float amount) {
        // The returned amount is passed on to the next fitting hook, so modifiers chain.
        return amount;
    }

    /** Extra tooltip lines for the given options. */
    default List<class_2561> tooltip(JsonObject options) {
        // Receives the stored options, not baked ones.
        return List.of();
    }
}
