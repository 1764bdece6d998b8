package net.jalvoto.combat_styles.entity;

import java.util.List;

import net.minecraft.class_3218;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.OptionField;

/**
 * One thing a summon can do: a kind, the shape of its config, and the method that runs it.
 */
public interface SummonAbility {
    AbilityKind kind();

    /// Runs the ability in the given level for the given host and config entry.
    void run(class_3218 level, AbilityHost host, int elapsed, float damage, AbilityConfig.Entry entry);

    /**
     * Empty unless an ability overrides it.
     */
    default List<String> usedBy() {
        return List.of();
    }

    /// Which config values of this ability can be tuned; damage only by default.
    default List<String> tunable() {
        return DAMAGE_ONLY;
    }

    default List<OptionField> options() {
        return List.of();
    }

    /**
     * False unless an ability overrides it.
     */
    default boolean scripted() {
        return false;
    }

    static final String TUNE_DAMAGE = "damage";
    static final String TUNE_OPTIONS = "options";
    /**
     * Immutable default for tunable(), holding only TUNE_DAMAGE.
     */
    static final List<String> DAMAGE_ONLY = List.of(TUNE_DAMAGE);
}
