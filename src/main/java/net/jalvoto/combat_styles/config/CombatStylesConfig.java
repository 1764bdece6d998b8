/*
 * Holds one process-wide settings object that is loaded from a pretty-printed JSON file in the
 * platform config folder. On a client, that object can be swapped for a snapshot of the server's
 * rules. load() and readLocal() fill the static instance from disk and clamp a few values.
 * rulesJson() turns the live rules into a JSON tree with preferences reset, and acceptServer()
 * adopts such a tree while keeping the 16 preference fields that copyPreferencesFrom() carries
 * over. The remote flag connects these paths: while it is set, save() writes the file's own rules
 * plus the live preferences, so server rules never reach disk. Getters apply the remaining bounds
 * when they are read, and options() exposes the fields to the settings GUI as getter and setter
 * lambdas.
 */
package net.jalvoto.combat_styles.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jalvoto.combat_styles.CombatStyles;

/**
 * The shared rules plus this machine's own display preferences. Clients adopt
 * a snapshot of the rules from the server, keeping their local preferences.
 */
public final class CombatStylesConfig {

    /**
     * Gson skips static fields by default, so only the instance fields below appear in the file
     * and in snapshots; pretty printing keeps the file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "combat_styles.json";

    /** Bounds for the number of attacks per sequence. */
    private static final int MIN_ATTACKS = 1;
    /**
     * Applied only in clamp(), so a file value of 0 loads as 1 and a value of 50 loads as 32.
     */
    private static final int MAX_ATTACKS = 32;

    /**
     * Starts as defaults so get() never returns null before load() runs; load(), acceptServer()
     * and applyEdit() replace the object instead of mutating it.
     */
    private static CombatStylesConfig instance = new CombatStylesConfig();

    /** True while the live config is the server's, so saving writes the file's own rules instead. */
    private static volatile boolean remote;

    private int maxAttacksPerSequence = 10;
    private boolean requireLearnedStyles = true;
    private int maxAffixesPerSlot = 2;
    private int maxLootAffixes = 2;

    /** Chance that a drop gains a further affix. */
    private double extraAffixChance = 0.12;

    /** Falloff applied to successive extra-affix rolls. */
    private double extraAffixFalloff = 0.4;

    private boolean showLockedStyles = true;
    private boolean enforceStyleBudget = true;
    /**
     * Clamped to 0..1 when read from disk or the network; affixChance() also returns 0 while
     * affixesEnabled is off.
     */
    private double affixChance = 0.25;

    /** Off means items never roll an affix, however high the chance is set. */
    private boolean affixesEnabled = true;

    private boolean animationPreviewEnabled = true;
    private double animationPreviewSpeed = 1.0;
    private boolean debugLogging = false;

    /** Extra drag window a motion effect grants. */
    private int motionDragWindowBonus = 30;

    /** Scoped motion effects that grant a drag window. */
    private List<String> dragGrantingMotions = new ArrayList<>(List.of("dash", "blink", "vault"));

    /** Crouching suppresses motion triggers. */
    private boolean sneakSuppressesMotion = true;

    private boolean categoryAffinityEnabled = true;

    private double relatedCost = 1.15;
    private double relatedDamage = 0.95;
    private double relatedRange = 0.95;
    private double relatedUpswing = 1.05;

    private double alienCost = 1.40;
    private double alienDamage = 0.85;
    private double alienRange = 0.85;
    private double alienUpswing = 1.15;

    /**
     * Insertion order is kept so the file lists the base types in this order. Keys and values may
     * be any case; categoryRelations() lowercases them when read.
     */
    private Map<String, List<String>> categoryRelations = defaultRelations();

    /** Delay from the swing before its effect begins. */
    private double swingEffectDelay = 0.0;

    /** Size multipliers for the slash and thrust waves. */
    private double slashWaveScale = 1.5;
    private double thrustWaveScale = 2.0;

    /** Whether weapons found in loot get a weapon roll. */
    private boolean weaponRollsEnabled = true;

    /** Whether crafted and smithed weapons also get a weapon roll. */
    private boolean rollCraftedWeapons = false;

    /** Whether mobs adopt Combat Styles behaviour like players do. */
    private boolean mobCombatStyles = false;

    private boolean namedEntriesLocked = true;

    /** Whether the item tooltip shows category affinity. */
    private boolean showAffinityInTooltip = true;

    /** Always show tooltips expanded. */
    private boolean alwaysExpandTooltips = false;

    /** Gem bullets on tooltip summaries. Off uses a plain indent. */
    private boolean tooltipGemBullets = true;

    /** Trigger icons on summary headers. Off shows text only. */
    private boolean tooltipIcons = true;

    /** How long an attack stays in the hit history. */
    private int hitHistoryTimeout = 60;

    private boolean cooldownHudEnabled = true;
    private String cooldownHudAnchor = "top_left";
    private int cooldownHudOffsetX = 8;
    private int cooldownHudOffsetY = 8;
    private boolean cooldownHudVertical = true;
    private boolean cooldownHudFlipped = false;
    private boolean cooldownHudHideWhenReady = false;
    private boolean cooldownHudSkillEquipment = true;

    private String cooldownHudDensity = "chips";

    /**
     * Read through rarityWeight(), which treats negative weights as 0, so they are stored raw
     * here.
     */
    private int weightCommon = 12;
    private int weightUncommon = 6;
    private int weightRare = 3;
    private int weightEpic = 2;
    private int weightLegendary = 1;
    private int weightMythic = 1;

    /** Whether a weapon can only be etched once. */
    private boolean etchOncePerWeapon = true;

    /** Whether etching requires creative mode. */
    private boolean etchRequiresCreative = false;

    /** Most movesets one weapon can carry. 0 means unlimited. */
    private int maxMovesetsPerItem = 0;

    /** Refuse to remove a style that would leave a weapon without a swing. */
    private boolean enforceMinimumAttacks = true;

    private double budgetPerStyle = 1.5;
    private double budgetStyleSoftCap = 40.0;
    private boolean budgetStyleLinear = false;
    private double budgetStyleMax = 0.0;
    private boolean countCustomStyles = true;

    /** Keeps the swing angle when category affinity scales an attack's range. */
    private boolean preserveArc = false;

    /**
     * Each call builds a fresh map, so every new config gets its own map rather than a shared one.
     */
    private static Map<String, List<String>> defaultRelations() {
        Map<String, List<String>> relations = new LinkedHashMap<>();
        relations.put("sword", List.of("dagger", "katana", "rapier", "cutlass"));
        relations.put("greatsword", List.of("claymore", "greataxe", "greathammer"));
        relations.put("spear", List.of("trident", "halberd", "glaive"));
        relations.put("axe", List.of("greataxe", "doubleaxe", "greathammer"));
        return relations;
    }

    /**
     * Callers should call get() each time they need a value instead of keeping the result, because
     * load() and acceptServer() install a new object.
     */
    public static CombatStylesConfig get() {
        return instance;
    }

    /** Load the file, creating it with defaults if missing, and drop any server snapshot. */
    public static void load() {
        // Reset before reading so that a reload after a session with a server treats the file as
        // the live config again.
        remote = false;
        Path path = configPath();
        // On first run, writing the defaults here gives the user a complete file to edit; save()
        // writes instance directly because remote was just cleared.
        if (!Files.exists(path)) {
            instance = new CombatStylesConfig();
            save();
            return;
        }

        instance = readLocal();
    }

    /** Read the file on disk, knowing nothing about the live server state. */
    private static CombatStylesConfig readLocal() {
        Path path = configPath();
        if (!Files.exists(path)) return new CombatStylesConfig();

        try (Reader reader = Files.newBufferedReader(path)) {
            CombatStylesConfig loaded = GSON.fromJson(reader, CombatStylesConfig.class);
            // Gson returns null for an empty file, which becomes defaults. Keys missing from the
            // file keep the field initializers, because Gson builds the object through the
            // no-argument constructor.
            CombatStylesConfig read = loaded == null ? new CombatStylesConfig() : loaded;
            // Only three fields are bounded here; the other bounds are applied by their getters at
            // read time.
            read.clamp();
            return read;
        } catch (IOException | RuntimeException exception) {
            CombatStyles.LOGGER.error("Failed to read {}, falling back to defaults", FILE_NAME, exception);
            return new CombatStylesConfig();
        }
    }

    /**
     * The rules for a snapshot, with this machine's own preferences reset to
     * defaults: tooltip options and the cooldown HUD belong to whoever is
     * looking at the screen.
     */
    public static JsonElement rulesJson() {
        // Works on a copy so that resetting the preferences below does not disturb this machine's
        // live settings.
        CombatStylesConfig rules = copyOf(instance);
        // A fresh object supplies the field-initializer defaults, so the snapshot carries neutral
        // preferences, such as a top_left HUD at offset 8,8, and never the sender's own.
        rules.copyPreferencesFrom(new CombatStylesConfig());
        return GSON.toJsonTree(rules);
    }

    /**
     * Adopt a snapshot from the server. Local preferences are carried over, since
     * the snapshot travels without them and would otherwise reset a chosen layout.
     */
    public static void acceptServer(JsonElement json) {
        // A null result means the JSON was not an object or failed to parse; the current config is
        // then kept unchanged and remote is not set.
        CombatStylesConfig received = parse(json);
        if (received == null) return;

        // Must run before instance is replaced, because the preferences are read from the outgoing
        // object.
        received.copyPreferencesFrom(instance);
        instance = received;
        // Makes later save() calls write the disk rules instead of these received ones. Nothing is
        // written here, so adopting a snapshot leaves the file untouched.
        remote = true;
    }

    /**
     * Adopt an edited config, keeping local preferences, and store it.
     *
     * @return whether the edit could be parsed and applied.
     */
    public static boolean applyEdit(JsonElement json) {
        // Same parse and preference carry-over as acceptServer(), but remote is left as it is.
        CombatStylesConfig received = parse(json);
        if (received == null) return false;

        received.copyPreferencesFrom(instance);
        instance = received;
        // save() persists the edited rules only while remote is false; while it is true, the
        // file's rules are rewritten and only the preferences from this object are taken.
        save();
        return true;
    }

    private static CombatStylesConfig parse(JsonElement json) {
        // Rejects null, arrays and primitives before Gson sees them, so only a JSON object can
        // become a config.
        if (json == null || !json.isJsonObject()) return null;

        try {
            // The same clamp() as a local load applies, so a snapshot with an affixChance of 3.0
            // is adopted as 1.0.
            CombatStylesConfig parsed = GSON.fromJson(json, CombatStylesConfig.class);
            if (parsed != null) parsed.clamp();
            return parsed;
        } catch (RuntimeException exception) {
            CombatStyles.LOGGER.error("Rejected malformed {} from the network", FILE_NAME, exception);
            return null;
        }
    }

    private static CombatStylesConfig copyOf(CombatStylesConfig source) {
        // A round trip through a JSON tree gives the copy its own lists and map, so edits to the
        // copy do not reach the source's collections.
        CombatStylesConfig copy = GSON.fromJson(GSON.toJsonTree(source), CombatStylesConfig.class);
        return copy == null ? new CombatStylesConfig() : copy;
    }

    /** Carry this machine's preferences onto a config that did not author them. */
    private void copyPreferencesFrom(CombatStylesConfig other) {
        // Only these 16 display fields are treated as belonging to the local machine; every other
        // field comes from the config this is called on. A new preference field has to be added
        // here to survive snapshots and edits.
        showAffinityInTooltip = other.showAffinityInTooltip;
        alwaysExpandTooltips = other.alwaysExpandTooltips;
        tooltipGemBullets = other.tooltipGemBullets;
        tooltipIcons = other.tooltipIcons;
        cooldownHudEnabled = other.cooldownHudEnabled;
        cooldownHudAnchor = other.cooldownHudAnchor;
        cooldownHudOffsetX = other.cooldownHudOffsetX;
        cooldownHudOffsetY = other.cooldownHudOffsetY;
        cooldownHudVertical = other.cooldownHudVertical;
        cooldownHudFlipped = other.cooldownHudFlipped;
        cooldownHudHideWhenReady = other.cooldownHudHideWhenReady;
        cooldownHudSkillEquipment = other.cooldownHudSkillEquipment;
        cooldownHudDensity = other.cooldownHudDensity;
        animationPreviewEnabled = other.animationPreviewEnabled;
        animationPreviewSpeed = other.animationPreviewSpeed;
        debugLogging = other.debugLogging;
    }

    public static void save() {
        Path path = configPath();

        // While connected, the live config belongs to the server. Write the
        // file's own rules back out instead, carrying only this machine's
        // preferences on.
        CombatStylesConfig written = instance;
        if (remote) {
            // Rereads the file, not the last loaded object, so the written rules are whatever is
            // on disk now, or defaults if the file is gone or unreadable.
            written = readLocal();
            // The preferences come from the live server-backed config, so HUD placement and
            // tooltip choices made while connected are still saved.
            written.copyPreferencesFrom(instance);
        }

        try {
            // Creates the combat_styles subfolder on first save, since the writer below fails if
            // the parent directory is missing.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(written, writer);
            }
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Failed to write {}", FILE_NAME, exception);
        }
    }

    private static Path configPath() {
        // Resolves to <config folder>/combat_styles/combat_styles.json.
        return Platform.getConfigFolder().resolve("combat_styles").resolve(FILE_NAME);
    }

    private void clamp() {
        // Math.clamp keeps the value within MIN_ATTACKS..MAX_ATTACKS: for example, -5 becomes 1
        // and 10 stays 10.
        maxAttacksPerSequence = Math.clamp(maxAttacksPerSequence, MIN_ATTACKS, MAX_ATTACKS);
        // A speed of 0 would become 0.1 and 10 would become 4.0, so the preview always plays at a
        // positive rate.
        animationPreviewSpeed = Math.clamp(animationPreviewSpeed, 0.1, 4.0);
        affixChance = Math.clamp(affixChance, 0.0, 1.0);
    }

    public boolean categoryAffinityEnabled() {
        return categoryAffinityEnabled;
    }

    /** Delay from the swing before its effect begins. */
    public double swingEffectDelay() {
        return swingEffectDelay;
    }

    /** Size multiplier for the slash wave. */
    public double slashWaveScale() {
        return slashWaveScale;
    }

    /** Size multiplier for the thrust wave. */
    public double thrustWaveScale() {
        return thrustWaveScale;
    }

    public boolean weaponRollsEnabled() {
        return weaponRollsEnabled;
    }

    public boolean rollCraftedWeapons() {
        return rollCraftedWeapons;
    }

    public boolean mobCombatStyles() {
        return mobCombatStyles;
    }

    public boolean namedEntriesLocked() {
        return namedEntriesLocked;
    }

    public boolean showAffinityInTooltip() {
        return showAffinityInTooltip;
    }

    public boolean alwaysExpandTooltips() {
        return alwaysExpandTooltips;
    }

    public boolean tooltipGemBullets() {
        return tooltipGemBullets;
    }

    public boolean tooltipIcons() {
        return tooltipIcons;
    }

    public int hitHistoryTimeout() {
        return hitHistoryTimeout;
    }

    public boolean cooldownHudEnabled() {
        return cooldownHudEnabled;
    }

    public String cooldownHudAnchor() {
        return cooldownHudAnchor;
    }

    public int cooldownHudOffsetX() {
        return cooldownHudOffsetX;
    }

    public int cooldownHudOffsetY() {
        return cooldownHudOffsetY;
    }

    public boolean cooldownHudVertical() {
        return cooldownHudVertical;
    }

    public boolean cooldownHudFlipped() {
        return cooldownHudFlipped;
    }

    public boolean cooldownHudHideWhenReady() {
        return cooldownHudHideWhenReady;
    }

    public boolean cooldownHudSkillEquipment() {
        return cooldownHudSkillEquipment;
    }

    public String cooldownHudDensity() {
        return cooldownHudDensity;
    }

    /** Set the HUD's anchor and offsets together. */
    public void placeCooldownHud(String anchor, int offsetX, int offsetY) {
        // Only updates this object; a caller that wants the placement kept has to call save()
        // afterwards.
        cooldownHudAnchor = anchor;
        cooldownHudOffsetX = offsetX;
        cooldownHudOffsetY = offsetY;
    }

    public boolean etchOncePerWeapon() {
        return etchOncePerWeapon;
    }

    public boolean etchRequiresCreative() {
        return etchRequiresCreative;
    }

    public int maxMovesetsPerItem() {
        return maxMovesetsPerItem;
    }

    public boolean enforceMinimumAttacks() {
        return enforceMinimumAttacks;
    }

    public double budgetPerStyle() {
        return budgetPerStyle;
    }

    public double budgetStyleSoftCap() {
        return budgetStyleSoftCap;
    }

    public boolean budgetStyleLinear() {
        return budgetStyleLinear;
    }

    public double budgetStyleMax() {
        return budgetStyleMax;
    }

    public boolean countCustomStyles() {
        return countCustomStyles;
    }

    /** Weight for a rarity name; unknown names use the common weight, and negatives count as 0. */
    public int rarityWeight(String rarityName) {
        // A null name becomes the empty string, which falls through to the default. Lowercasing
        // with the root locale makes "RARE" match "rare" and return max(0, 3) = 3.
        return switch (rarityName == null ? "" : rarityName.toLowerCase(Locale.ROOT)) {
            case "uncommon" -> Math.max(0, weightUncommon);
            case "rare" -> Math.max(0, weightRare);
            case "epic" -> Math.max(0, weightEpic);
            case "legendary" -> Math.max(0, weightLegendary);
            case "mythic" -> Math.max(0, weightMythic);
            // Any unrecognised name, including "common" itself, uses the common weight, so a
            // weight of -4 there yields 0.
            default -> Math.max(0, weightCommon);
        };
    }

    public boolean preserveArc() {
        return preserveArc;
    }

    public record AffinityTier(double cost, double damage, double range, double upswing) {

        /**
         * All four multipliers are 1.0, so applying this tier leaves cost, damage, range and
         * upswing unchanged.
         */
        public static final AffinityTier NEUTRAL = new AffinityTier(1.0, 1.0, 1.0, 1.0);
    }

    public AffinityTier relatedMultipliers() {
        // Builds a new record on each call from the current fields, so later edits are seen on the
        // next call.
        return new AffinityTier(relatedCost, relatedDamage, relatedRange, relatedUpswing);
    }

    public AffinityTier alienMultipliers() {
        return new AffinityTier(alienCost, alienDamage, alienRange, alienUpswing);
    }

    /** Each base type's related types, all lowercased. */
    public Map<String, Set<String>> categoryRelations() {
        Map<String, Set<String>> resolved = new LinkedHashMap<>();
        // A JSON null for the field leaves it null after loading; that case yields an empty map
        // instead of failing.
        if (categoryRelations == null) return resolved;

        for (var entry : categoryRelations.entrySet()) {
            Set<String> related = new LinkedHashSet<>();
            for (String value : entry.getValue()) {
                // The set drops values that differ only in case, so ["Dagger", "dagger"] becomes
                // {"dagger"}.
                related.add(value.toLowerCase(Locale.ROOT));
            }
            // If two keys lowercase to the same name, the later entry replaces the earlier one.
            // The result is rebuilt on each call, so callers can change it without affecting the
            // config.
            resolved.put(entry.getKey().toLowerCase(Locale.ROOT), related);
        }
        return resolved;
    }

    public int maxAttacksPerSequence() {
        return maxAttacksPerSequence;
    }

    public int maxAffixesPerSlot() {
        // A stored value of 0 or less is read as 1, so each slot always allows at least one affix.
        return Math.max(1, maxAffixesPerSlot);
    }

    /** Most affixes a dropped page can carry, at least 1. */
    public int maxLootAffixes() {
        return Math.max(1, maxLootAffixes);
    }

    public double extraAffixChance() {
        // The stored value is left as it is and bounded only here, so 1.7 reads as 1.0 and -0.2
        // reads as 0.0.
        return Math.clamp(extraAffixChance, 0.0, 1.0);
    }

    public double extraAffixFalloff() {
        return Math.clamp(extraAffixFalloff, 0.0, 1.0);
    }

    public boolean requireLearnedStyles() {
        return requireLearnedStyles;
    }

    public boolean showLockedStyles() {
        return showLockedStyles;
    }

    public boolean enforceStyleBudget() {
        return enforceStyleBudget;
    }

    public double affixChance() {
        // Callers that only need a roll probability can rely on this value alone, because the
        // switch is already applied.
        return affixesEnabled ? affixChance : 0.0;
    }

    public boolean affixesEnabled() {
        return affixesEnabled;
    }

    public boolean animationPreviewEnabled() {
        return animationPreviewEnabled;
    }

    public double animationPreviewSpeed() {
        return animationPreviewSpeed;
    }

    public boolean debugLogging() {
        return debugLogging;
    }

    public int motionDragWindowBonus() {
        return motionDragWindowBonus;
    }

    public List<String> dragGrantingMotions() {
        // Returns the live list held by this config, so any change made through it changes the
        // config.
        return dragGrantingMotions;
    }

    public boolean sneakSuppressesMotion() {
        return sneakSuppressesMotion;
    }

    /** The editable settings, in GUI order. */
    public List<ConfigOptions.Option> options() {
        // Each option's getter and setter lambdas are bound to this object, so options taken from
        // an instance that is later replaced keep editing the old one. Rule fields and local
        // preference fields are mixed in one list.
        List<ConfigOptions.Option> options = new ArrayList<>();
        options.add(ConfigOptions.bool("categoryAffinityEnabled", "Category Affinity Enabled", () -> categoryAffinityEnabled, value -> categoryAffinityEnabled = value));
        options.add(ConfigOptions.bool("weaponRollsEnabled", "Weapon Rolls Enabled", () -> weaponRollsEnabled, value -> weaponRollsEnabled = value)
                .describedAs("Every weapon found in loot gets one weighted weapon roll."));
        options.add(ConfigOptions.bool("rollCraftedWeapons", "Roll Crafted Weapons", () -> rollCraftedWeapons, value -> rollCraftedWeapons = value)
                .describedAs("Crafted and smithed weapons also get a weapon roll."));
        options.add(ConfigOptions.bool("mobCombatStyles", "Mobs Use Combat Styles", () -> mobCombatStyles, value -> mobCombatStyles = value)
                .describedAs("Mobs holding a rolled weapon or wearing Combat Styles equipment swing with styles, affixes and equipment triggers, like players."));
        options.add(ConfigOptions.bool("namedEntriesLocked", "Named Entries Locked", () -> namedEntriesLocked, value -> namedEntriesLocked = value));
        options.add(ConfigOptions.bool("showAffinityInTooltip", "Show Affinity In Tooltip", () -> showAffinityInTooltip, value -> showAffinityInTooltip = value));
        options.add(ConfigOptions.bool("etchOncePerWeapon", "Etch Once Per Weapon", () -> etchOncePerWeapon, value -> etchOncePerWeapon = value));
        options.add(ConfigOptions.bool("etchRequiresCreative", "Etch Requires Creative", () -> etchRequiresCreative, value -> etchRequiresCreative = value));
        options.add(ConfigOptions.bool("enforceMinimumAttacks", "Enforce Minimum Attacks", () -> enforceMinimumAttacks, value -> enforceMinimumAttacks = value));
        options.add(ConfigOptions.bool("budgetStyleLinear", "Budget Style Linear", () -> budgetStyleLinear, value -> budgetStyleLinear = value));
        options.add(ConfigOptions.bool("countCustomStyles", "Count Custom Styles", () -> countCustomStyles, value -> countCustomStyles = value));
        options.add(ConfigOptions.bool("preserveArc", "Preserve Arc", () -> preserveArc, value -> preserveArc = value));
        options.add(ConfigOptions.bool("requireLearnedStyles", "Require Learned Styles", () -> requireLearnedStyles, value -> requireLearnedStyles = value));
        options.add(ConfigOptions.bool("showLockedStyles", "Show Locked Styles", () -> showLockedStyles, value -> showLockedStyles = value));
        options.add(ConfigOptions.bool("enforceStyleBudget", "Enforce Style Budget", () -> enforceStyleBudget, value -> enforceStyleBudget = value));
        options.add(ConfigOptions.bool("affixesEnabled", "Affixes Enabled", () -> affixesEnabled, value -> affixesEnabled = value));
        options.add(ConfigOptions.bool("animationPreviewEnabled", "Animation Preview Enabled", () -> animationPreviewEnabled, value -> animationPreviewEnabled = value));
        options.add(ConfigOptions.bool("debugLogging", "Debug Logging", () -> debugLogging, value -> debugLogging = value));

        // Unlike the other entries, this one is added through a helper that receives the options
        // list and the field's own list object instead of lambdas.
        ConfigOptions.addList(options, "Visuals", "dragGrantingMotions", dragGrantingMotions,
                "Motion effects that grant a drag window: dash, blink, or vault.", "drag_motions");
        options.add(ConfigOptions.integer("motionDragWindowBonus", "Motion Drag Window Bonus", () -> motionDragWindowBonus, value -> motionDragWindowBonus = value));
        options.add(ConfigOptions.bool("sneakSuppressesMotion", "Sneak Suppresses Motion", () -> sneakSuppressesMotion, value -> sneakSuppressesMotion = value));
        options.add(ConfigOptions.integer("hitHistoryTimeout", "Hit History Timeout", () -> hitHistoryTimeout, value -> hitHistoryTimeout = value));
        options.add(ConfigOptions.bool("alwaysExpandTooltips", "Always Expand Tooltips", () -> alwaysExpandTooltips, value -> alwaysExpandTooltips = value));
        options.add(ConfigOptions.bool("tooltipGemBullets", "Tooltip Gem Bullets", () -> tooltipGemBullets, value -> tooltipGemBullets = value)
                .describedAs("Gem icons in front of tooltip lines. Off uses a plain indent."));
        options.add(ConfigOptions.bool("tooltipIcons", "Tooltip Trigger Icons", () -> tooltipIcons, value -> tooltipIcons = value)
                .describedAs("Icons on trigger headers such as When you swing. Off shows text only."));
        options.add(ConfigOptions.bool("cooldownHudEnabled", "Cooldown HUD", () -> cooldownHudEnabled, value -> cooldownHudEnabled = value));
        options.add(ConfigOptions.bool("cooldownHudVertical", "Cooldown HUD Vertical", () -> cooldownHudVertical, value -> cooldownHudVertical = value));
        options.add(ConfigOptions.bool("cooldownHudFlipped", "Cooldown HUD Bars On Left", () -> cooldownHudFlipped, value -> cooldownHudFlipped = value));
        options.add(ConfigOptions.bool("cooldownHudHideWhenReady", "Cooldown HUD Hide When Ready", () -> cooldownHudHideWhenReady, value -> cooldownHudHideWhenReady = value));
        options.add(ConfigOptions.bool("cooldownHudSkillEquipment", "Cooldown HUD Shows Skill Tree Effects", () -> cooldownHudSkillEquipment, value -> cooldownHudSkillEquipment = value));
        options.add(ConfigOptions.text("cooldownHudDensity", "Cooldown HUD Density", () -> cooldownHudDensity, value -> cooldownHudDensity = value)
                .suggesting("hud_density"));
        options.add(ConfigOptions.integer("cooldownHudOffsetX", "Cooldown HUD Offset X", () -> cooldownHudOffsetX, value -> cooldownHudOffsetX = value));
        options.add(ConfigOptions.integer("cooldownHudOffsetY", "Cooldown HUD Offset Y", () -> cooldownHudOffsetY, value -> cooldownHudOffsetY = value));
        options.add(ConfigOptions.integer("maxMovesetsPerItem", "Max Movesets Per Item", () -> maxMovesetsPerItem, value -> maxMovesetsPerItem = value));
        options.add(ConfigOptions.integer("maxAttacksPerSequence", "Max Attacks Per Sequence", () -> maxAttacksPerSequence, value -> maxAttacksPerSequence = value));
        options.add(ConfigOptions.integer("maxAffixesPerSlot", "Max Affixes Per Slot", () -> maxAffixesPerSlot, value -> maxAffixesPerSlot = value));
        options.add(ConfigOptions.integer("maxLootAffixes", "Max Loot Affixes", () -> maxLootAffixes, value -> maxLootAffixes = value)
                .describedAs("Most affixes a dropped page can carry."));
        options.add(ConfigOptions.decimal("swingEffectDelay", "Swing Effect Delay", () -> swingEffectDelay, value -> swingEffectDelay = value));
        options.add(ConfigOptions.decimal("slashWaveScale", "Slash Wave Scale", () -> slashWaveScale, value -> slashWaveScale = value));
        options.add(ConfigOptions.decimal("thrustWaveScale", "Thrust Wave Scale", () -> thrustWaveScale, value -> thrustWaveScale = value));
        options.add(ConfigOptions.decimal("budgetPerStyle", "Budget Per Style", () -> budgetPerStyle, value -> budgetPerStyle = value));
        options.add(ConfigOptions.decimal("budgetStyleSoftCap", "Budget Style Soft Cap", () -> budgetStyleSoftCap, value -> budgetStyleSoftCap = value));
        options.add(ConfigOptions.decimal("budgetStyleMax", "Budget Style Max", () -> budgetStyleMax, value -> budgetStyleMax = value));
        options.add(ConfigOptions.decimal("extraAffixChance", "Extra Affix Chance", () -> extraAffixChance, value -> extraAffixChance = value));
        options.add(ConfigOptions.decimal("extraAffixFalloff", "Extra Affix Falloff", () -> extraAffixFalloff, value -> extraAffixFalloff = value));
        options.add(ConfigOptions.decimal("affixChance", "Affix Chance", () -> affixChance, value -> affixChance = value));
        options.add(ConfigOptions.decimal("animationPreviewSpeed", "Animation Preview Speed", () -> animationPreviewSpeed, value -> animationPreviewSpeed = value));

        return options;
    }
}
