package net.jalvoto.combat_styles.style;

import net.jalvoto.combat_styles.affix.CustomAffixConfig;
import net.jalvoto.combat_styles.affix.TrailPlacements;
import net.jalvoto.combat_styles.config.ConfigMigration;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.loot.DropPools;
import net.jalvoto.combat_styles.loot.WeaponRolls;

/**
 * Reloads every config Combat Styles owns.
 */
public final class StyleConfigs {

    private StyleConfigs() {
    }

    /** @return the number of attack overrides loaded, for the reload message. */
    public static int reloadAll() {
        // Migrate old config files before anything reads config.
        ConfigMigration.run();
        TrailPlacements.reload();
        CustomAttackConfig.reload();
        CustomStyleConfig.reload();
        CustomAffixConfig.reload();
        BookRolls.DEFINITIONS.reloadConfig();
        WeaponRolls.DEFINITIONS.reloadConfig();
        CritGroups.DEFINITIONS.reloadConfig();
        DropPools.DEFINITIONS.reloadConfig();
        ScriptedAbilities.DEFINITIONS.reloadConfig();
        int overrides = AttackOverrides.reload();
        // Overrides merge into the registry, so it rebuilds after them.
        StyleRegistry.rebuild();
        DefaultStyleConfig.reload();
        // Only the override count is returned; counts from the other configs are not reported.
        return overrides;
    }
}
