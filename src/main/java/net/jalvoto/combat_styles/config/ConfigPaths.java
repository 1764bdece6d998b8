package net.jalvoto.combat_styles.config;

import dev.architectury.platform.Platform;

import java.nio.file.Path;

/**
 * Single source of truth for where config folders live, so the folder names are not repeated as
 * literals elsewhere.
 */
public final class ConfigPaths {
    public static final String ATTACKS = "attacks";
    public static final String ATTACKS_BACKUP = "attacks_backup";
    public static final String CUSTOM_ATTACKS = "custom_attacks";
    public static final String CUSTOM_STYLES = "custom_styles";
    public static final String DEFAULT_STYLES = "default_styles";
    /** The legacy styles folder, emptied by the config migration. */
    public static final String LEGACY_STYLES = "styles";
    public static final String STYLE_BOOKS = "style_books";
    public static final String WEAPON_ROLLS = "weapon_rolls";
    public static final String CRIT_GROUPS = "crit_groups";
    public static final String EQUIPMENT_DROPS = "equipment_drops";
    public static final String SUMMON_ABILITIES = "summon_abilities";
    public static final String AFFIXES = "custom_affixes";
    public static final String TREE_REQUIREMENTS = "tree_requirements";
    public static final String STARTER_KIT_HOOKS = "starter_kit_hooks";
    /**
     * A file name, not a folder, though of() resolves it the same way.
     */
    public static final String STYLE_ID_LEDGER = "style_ids.json";

    private ConfigPaths() {}

    public static Path root() {
        // Every config path sits in a combat_styles folder inside the loader's config folder that
        // Architectury reports.
        return Platform.getConfigFolder().resolve("combat_styles");
    }

    public static Path of(String folder) {
        // Only resolves the path. Nothing is created here. For example, of(LEGACY_STYLES) gives
        // config/combat_styles/styles.
        return root().resolve(folder);
    }
}
