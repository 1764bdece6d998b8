/*
 * Builds a table of seed JSON values for every field the effect editor's add menu can offer,
 * filled on first use and keyed by a slash-separated schema path. The first segment of that path
 * is either nothing (the on-hit effect tree) or an "@" root for another document kind.
 * ensureLoaded fills the static maps once: explicit register calls encode samples through their
 * codecs, and later passes add missing keys from codecs, adopt fields registered elsewhere, derive
 * child fields from object-shaped seeds and merge those children back into the parent seeds. The
 * queries then map a location in an edited JSON tree onto the table. Along the way they cross
 * mounts into other roots, fold keyed-map entry names to "*", drop list indices and consult
 * OptionSources selectors. Finally they filter out keys already present, mutually exclusive keys
 * and keys the requested trigger rules out.
 */
package net.jalvoto.combat_styles.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1322;
import net.minecraft.class_3417;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.CastSpell;
import net.jalvoto.combat_styles.affix.ProjectileSpawn;
import net.jalvoto.combat_styles.affix.ProjectileVelocity;
import net.jalvoto.combat_styles.affix.SpawnAnchor;
import net.jalvoto.combat_styles.affix.SpreadMode;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.api.SchemaRegistry;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.OptionField;
import net.jalvoto.combat_styles.config.OptionSources;
import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.CustomUse;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.damage.DamageBonusList;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.entity.AbilityFocus;
import net.jalvoto.combat_styles.entity.AbilityKind;
import net.jalvoto.combat_styles.entity.AbilityPick;
import net.jalvoto.combat_styles.entity.BeamLook;
import net.jalvoto.combat_styles.entity.BeamOrigin;
import net.jalvoto.combat_styles.entity.ParticleShape;
import net.jalvoto.combat_styles.entity.PassiveTrigger;
import net.jalvoto.combat_styles.entity.RaiseProfile;
import net.jalvoto.combat_styles.entity.RaiseRules;
import net.jalvoto.combat_styles.entity.ScriptedAbility;
import net.jalvoto.combat_styles.entity.SummonAim;
import net.jalvoto.combat_styles.entity.SummonCastTarget;
import net.jalvoto.combat_styles.entity.SummonCompanion;
import net.jalvoto.combat_styles.entity.SummonEquipment;
import net.jalvoto.combat_styles.entity.SummonFollow;
import net.jalvoto.combat_styles.entity.SummonStats;
import net.jalvoto.combat_styles.entity.SummonTargeting;
import net.jalvoto.combat_styles.equipment.AbilityGrant;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.AbilityUse;
import net.jalvoto.combat_styles.equipment.AccessoryCompat;
import net.jalvoto.combat_styles.equipment.AccessoryMatch;
import net.jalvoto.combat_styles.equipment.AttackConditions;
import net.jalvoto.combat_styles.equipment.AttributeBonus;
import net.jalvoto.combat_styles.equipment.BlockGate;
import net.jalvoto.combat_styles.equipment.CastGate;
import net.jalvoto.combat_styles.equipment.CastPhase;
import net.jalvoto.combat_styles.equipment.EffectCooldown;
import net.jalvoto.combat_styles.equipment.EffectStacking;
import net.jalvoto.combat_styles.equipment.EnchantLevels;
import net.jalvoto.combat_styles.equipment.EquipmentTrigger;
import net.jalvoto.combat_styles.equipment.GrantTarget;
import net.jalvoto.combat_styles.equipment.HealthGate;
import net.jalvoto.combat_styles.equipment.HurtGate;
import net.jalvoto.combat_styles.equipment.ItemGate;
import net.jalvoto.combat_styles.equipment.ItemMatch;
import net.jalvoto.combat_styles.equipment.ProfileCondition;
import net.jalvoto.combat_styles.equipment.ProfileVariant;
import net.jalvoto.combat_styles.equipment.ProjectileHitGate;
import net.jalvoto.combat_styles.equipment.ShootGate;
import net.jalvoto.combat_styles.equipment.SlotBand;
import net.jalvoto.combat_styles.equipment.SlotSelection;
import net.jalvoto.combat_styles.equipment.SpellChainTuning;
import net.jalvoto.combat_styles.equipment.SpellLaunchTuning;
import net.jalvoto.combat_styles.equipment.SpellLocks;
import net.jalvoto.combat_styles.equipment.SpellProjectileGate;
import net.jalvoto.combat_styles.equipment.SpellShot;
import net.jalvoto.combat_styles.equipment.SpellTune;
import net.jalvoto.combat_styles.equipment.SpellTuning;
import net.jalvoto.combat_styles.equipment.StepTuning;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.SummonActives;
import net.jalvoto.combat_styles.equipment.SummonDive;
import net.jalvoto.combat_styles.equipment.SummonPassive;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.Threshold;
import net.jalvoto.combat_styles.equipment.UseGate;
import net.jalvoto.combat_styles.equipment.UsePhase;
import net.jalvoto.combat_styles.loot.BookRoll;
import net.jalvoto.combat_styles.loot.DropEntry;
import net.jalvoto.combat_styles.loot.WeaponRoll;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackPlacement;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.HitboxOffset;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.InheritGroups;
import net.jalvoto.combat_styles.style.SlashAnchor;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * The addable-field templates of the effect editor, keyed by schema path. Each field is
 * registered with its codec and a sample; the encoded sample becomes the value the menu
 * inserts when the field is picked.
 */
public final class EffectSchema {

    /**
     * The id string that method_10221 returns for class_3417.field_14706, computed once at class
     * load. It seeds the effect sound, the scripted action sound and the attack override
     * swing_sound, so all three start from the same value.
     */
    private static final String DEFAULT_SOUND = class_7923.field_41172.method_10221(class_3417.field_14706).toString();

    /**
     * The attack event a field is limited to. ANY means no limit, and triggerOf also reports ANY
     * for keys that have no entry in TRIGGERS.
     */
    public enum Trigger { ON_HIT, ON_SWING, ANY }

    /** One field the menu may add at a box: its key and an addable seed value. */
    public record Template(String key, JsonElement value) {}

    /**
     * Maps a field key to the trigger that field requires. It is filled only inside ensureLoaded,
     * where attack_attributes is the single entry, set to ON_SWING; allows reads it when filtering
     * menu entries.
     */
    private static final Map<String, Trigger> TRIGGERS = new LinkedHashMap<>();
    private static final String ATTACK_ATTRIBUTES = "attack_attributes";
    private static final String ROOT_EFFECT_LABEL = "<root>";
    /**
     * Key names shared with other classes of the package or with callers, so that JSON written by
     * the editor and paths built here spell the same segments.
     */
    static final String KEY_SPELL = "spell";
    private static final String KEY_TUNE = "tune";
    private static final String KEY_ITEMS = "items";
    static final String KEY_SLOT = "slot";
    public static final String KEY_OVERRIDE = "override";
    public static final String KEY_CONDITIONS = "conditions";
    public static final String KEY_SUMMON_EQUIPMENT = "equipment";
    private static final String KEY_ATTRIBUTES = "attributes";
    /** Keys whose children stay separate entries instead of being merged into the seed value. */
    private static final Set<String> SPARSE_KEYS = Set.of("items", "attributes", "equipment");
    /** Keys never copied into a parent's seed value; they must be added explicitly. */
    private static final Set<String> OPT_IN_KEYS = Set.of("empty", "custom", "projectile", "base_profile");
    private static final String KEY_CAST_SPELLS = "cast_spells";
    private static final int DEFAULT_CHANNEL_DURATION = 40;
    private static final String DEFAULT_ATTRIBUTE = "minecraft:generic.attack_damage";
    private static final String DEFAULT_OPERATION = "add_value";
    private static final String DEFAULT_STATUS_EFFECT = "minecraft:slowness";
    private static final String DEFAULT_PARTICLE = "minecraft:crit";
    private static final float DEFAULT_DASH_FORWARD = 1.5F;
    private static final float DEFAULT_BLINK_DISTANCE = 3.0F;
    private static final float DEFAULT_VAULT_RADIUS = 2.0F;
    private static final float DEFAULT_VAULT_STRENGTH = 0.5F;
    private static final float DEFAULT_HASTEN_RATIO = 0.5F;
    private static final float DEFAULT_QUICKEN_RATIO = 0.1F;
    private static final String DEFAULT_TARGET_EFFECT = "minecraft:poison";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final int DEFAULT_ENCHANT_LEVEL = 1;
    private static final String DEFAULT_SUMMON_ENTITY = "minecraft:bee";
    private static final String DEFAULT_SUMMON_ITEM = "minecraft:iron_sword";
    private static final String KEY_COMPANION = "companion";
    private static final String KEY_FOLLOW = "follow";
    private static final String KEY_DAMAGE_SPEC = "damage_spec";
    private static final String KEY_OWN_DAMAGE = "own_damage";

    /**
     * Loads the tables if needed, then reports the trigger a key needs. Any key absent from
     * TRIGGERS, including unknown keys, yields ANY; for example "damage" gives ANY while
     * "attack_attributes" gives ON_SWING.
     */
    public static Trigger triggerOf(String key) {
        ensureLoaded();
        return TRIGGERS.getOrDefault(key, Trigger.ANY);
    }

    /**
     * Slot keys offered under every summon equipment box by registerSummonLoadout, each seeded
     * with DEFAULT_SUMMON_ITEM; public so callers can walk the same slot list.
     */
    public static final List<String> SUMMON_SLOTS = List.of("mainhand", "offhand", "head", "chest", "legs", "feet",
            "body");
    private static final String DEFAULT_PROJECTILE_ENTITY = "minecraft:arrow";
    private static final String DEFAULT_COMMAND = "say hello";
    private static final int DEFAULT_ECHO_DELAY = 10;
    private static final float DEFAULT_WAVE_RANGE = 8.0F;
    private static final float DEFAULT_WAVE_RADIUS = 2.0F;
    private static final float DEFAULT_WAVE_SPEED = 0.8F;
    /**
     * The empty schema root holds the on-hit effect tree, so its templates sit under bare paths
     * such as "mechanics/offense". Because join returns the path unchanged for an empty root, ""
     * and ROOT_EFFECT address the same entries.
     */
    public static final String ROOT_EFFECT = "";
    public static final String ROOT_TRIGGER = "@trigger";
    public static final String ROOT_SUBSTITUTION = "@substitution";
    public static final String ROOT_SUMMON_PROFILE = "@summon_profile";
    public static final String ROOT_DAMAGE_SPEC = "@damage_spec";
    public static final String ROOT_ATTRIBUTE_MAP = "@attribute_map";
    public static final String ROOT_CONDITIONAL_ATTRIBUTES = "@conditional_attributes";
    public static final String ROOT_SUMMON_DIVE = "@summon_dive";
    public static final String ROOT_ABILITY_GRANT = "@ability_grant";
    public static final String ROOT_BEHAVIOUR = "@behaviour";
    public static final String ROOT_TUNING = "@tuning";
    public static final String ROOT_ECHO = "@echo";
    public static final String ROOT_STACKING = "@stacking";
    public static final String ROOT_SPELLS = "@spells";
    public static final String ROOT_COOLDOWN = "@cooldown";
    public static final String ROOT_SELF_EFFECTS = "@self_effects";
    public static final String ROOT_DAMAGE_BONUS = "@damage_bonus";
    public static final String ROOT_STYLE_BOOK = "@style_book";
    public static final String ROOT_WEAPON_ROLL = "@weapon_roll";
    public static final String ROOT_DROP_POOL = "@drop_pool";
    public static final String ROOT_SUMMON_ABILITY = "@summon_ability";
    public static final String ROOT_ABILITY_TUNING = "@ability_tuning";
    public static final String ROOT_PROJECTILE = "@projectile";
    public static final String ROOT_EFFECT_HOOKS = "@effect_hooks";
    private static final String PATH_SEPARATOR = "/";
    /**
     * The crit box that registerScaledNumber creates, exposed as a constant so callers can address
     * it directly; its on_crit and on_no_crit children are mounted on the effect root.
     */
    public static final String ROOT_CRIT = "@scaled_number/crit";
    private static final String DEFAULT_TRAIL_COLOR = "#FFFFFF";
    private static final int DEFAULT_NTH_SWING = 3;
    private static final int DEFAULT_IDLE_TICKS = 60;
    private static final int DEFAULT_DAMAGED_WITHIN = 40;
    private static final int DEFAULT_HELD_TICKS = 20;
    private static final String DEFAULT_SPELL = "spell_engine:fireball";
    private static final String KEY_REPLACE = "replace";
    private static final String KEY_KEEP_MODIFIERS = "keep_modifiers";
    private static final double DEFAULT_SHOT_DISTANCE = 20.0;
    private static final int DEFAULT_LINGER_TICKS = 100;
    private static final int DEFAULT_SUMMON_LIFESPAN = 200;
    private static final int DEFAULT_TUNING_COOLDOWN = 40;
    private static final int DEFAULT_EFFECT_TICKS = 100;
    private static final int DEFAULT_MAX_AMPLIFIER = 4;
    /**
     * Seed shared by the single "damage" field and each entry of "damages", so both start from the
     * same encoded object.
     */
    private static final AffixEffects.Damage SAMPLE_DAMAGE = new AffixEffects.Damage(AffixEffects.DamageMode.AMPLIFY,
            "", Optional.empty(), 0.2F, 0.0F, false, Optional.empty());
    private static final int DEFAULT_PROJECTILE_LIFETIME = 100;
    private static final String DEFAULT_SCHOOL = "arcane";
    private static final String DEFAULT_CAST_TYPE = "standard";
    private static final float DEFAULT_TRIGGER_CHANCE = 0.5F;
    private static final double SAMPLE_DROP_CHANCE = 0.02;
    private static final String SAMPLE_LOOT_TABLE = "minecraft:chests/simple_dungeon";
    private static final String SAMPLE_TABLE_PATTERN = "chests/";
    private static final String SAMPLE_DROP_ENTITY = "minecraft:zombie";
    private static final String SAMPLE_ENTITY_TAG = "#minecraft:skeletons";
    private static final String SAMPLE_STRUCTURE = "minecraft:stronghold";
    private static final String SAMPLE_STRUCTURE_TAG = "#minecraft:village";
    private static final String SAMPLE_DROP_ITEM = "minecraft:iron_sword";
    private static final int SAMPLE_TABLE_BONUS = 5;
    private static final String DEFAULT_SCALING_SOURCE = "spell_power:arcane";
    /**
     * Built from the serialized names the DamageSpec enums expose, so the offered strings are
     * exactly the ones those codecs write. getFirst() of each list seeds the scaling mode fields
     * registered later.
     */
    static final List<String> SCALING_MODES = List.of(DamageSpec.ScalingKind.PER_POINT.serializedName(),
            DamageSpec.ScalingKind.MULTIPLIER.serializedName(), DamageSpec.ScalingKind.DIVISOR.serializedName());
    static final List<String> SCALING_COMBINES = List.of(DamageSpec.ScalingMode.SUM.serializedName(),
            DamageSpec.ScalingMode.STRONGEST.serializedName());
    /**
     * The single scaling entry placed in every damage_spec seed and in the scaled-number "by"
     * list; its fields are also what registerScalingEntry registers one by one.
     */
    private static final DamageSpec.ScalingEntry SAMPLE_SCALING_ENTRY = new DamageSpec.ScalingEntry(DEFAULT_SCALING_SOURCE,
            0.25F, Optional.empty(), DamageSpec.ScalingKind.PER_POINT, 6.0F);
    private static final String DEFAULT_DAMAGE_TYPE = "minecraft:magic";
    private static final String DEFAULT_TAKEN_DAMAGE_TAG = "#minecraft:is_fire";
    private static final DamageSpec.Share SAMPLE_SHARE = new DamageSpec.Share(DEFAULT_DAMAGE_TYPE, 0.5F);
    /**
     * Reads SummonTuning once, during class initialization, so this seed keeps the follow
     * distances loaded at that moment. The per-field samples registered in registerSummons read
     * SummonTuning again when ensureLoaded runs.
     */
    private static final SummonFollow SAMPLE_FOLLOW = new SummonFollow(Optional.of(SummonTuning.get().followStartDistance),
            Optional.of(SummonTuning.get().followStopDistance), Optional.of(SummonTuning.get().teleportDistance));
    /**
     * One damage_spec value reused by every damage_spec field, scripted action and hitbox shape.
     * Its scaling list holds SAMPLE_SCALING_ENTRY combined with SUM, so encoded seeds always
     * include a scaling example.
     */
    private static final DamageSpec SAMPLE_DAMAGE_SPEC = new DamageSpec(4.0F, 0.5F, 0.0F, 0.0F, 0.0F, Optional.empty(),
            Optional.empty(), List.of(SAMPLE_SCALING_ENTRY), DamageSpec.ScalingMode.SUM, List.of(),
            Optional.empty(), Optional.empty(), 1.0F);
    private static final int DEFAULT_TUNING_WEIGHT = 10;
    private static final float SCALED_SAMPLE_BASE = 1.0F;
    private static final float SCALED_SAMPLE_MIN = 0.0F;
    private static final float SCALED_SAMPLE_MAX = 10.0F;
    private static final float SCALED_SAMPLE_STEP = 0.5F;
    private static final float THRESHOLD_SAMPLE_AT_MOST = 1.0F;
    /**
     * Hitbox shape names offered to the editor; index 0 seeds the attack override "hitbox" field.
     */
    static final List<String> HITBOX_SHAPES = List.of("HORIZONTAL_PLANE", "VERTICAL_PLANE", "FORWARD_BOX");
    public static final String KEY_TUNING = "tuning";
    public static final String KEY_FOCUS = "focus";
    public static final String KEY_STEPS = "steps";
    public static final String KEY_AT = "at";
    public static final String KEY_ACTION = "action";
    public static final String KEY_AT_WINDUP = "windup";
    public static final String KEY_AT_END = "end";
    public static final String KEY_PARTICLE = "particle";
    public static final String KEY_USED_BY = "used_by";
    private static final int DEFAULT_RECAST_TICKS = 60;
    private static final int DEFAULT_STEP_EVERY = 5;
    private static final float DEFAULT_HEAL_RATIO = 0.25F;
    private static final float DEFAULT_STEP_CHANCE = 0.5F;
    private static final String DEFAULT_ENTITY_TAG = "minecraft:undead";
    private static final int DEFAULT_RAISE_MAX = 3;
    private static final float DEFAULT_TRIGGER_CHANCE_ADD = 0.1F;
    private static final String KEY_MODE = "mode";
    /**
     * Damage mode names offered to the editor; index 1, "amplify", seeds the mode of both "damage"
     * and "damages".
     */
    static final List<String> DAMAGE_MODES = List.of("additive", "amplify", "convert");

    /**
     * Maps a schema path to the fields addable there, kept in registration order so the menu lists
     * them in that order. Its emptiness also serves as the loaded flag in ensureLoaded.
     */
    private static final Map<String, List<Template>> TEMPLATES = new LinkedHashMap<>();

    private EffectSchema() {}

    /** Encodes one sample with its codec; null on failure (the field is then skipped). */
    private static <T> JsonElement encode(Codec<T> codec, T sample) {
        // resultOrPartial logs the codec's error at debug level and still yields a partial
        // encoding when one exists. Null comes back only when the codec produces neither a full
        // nor a partial result.
        return codec.encodeStart(JsonOps.INSTANCE, sample)
                .resultOrPartial(error -> CombatStyles.LOGGER.debug("Effect template encode failed: {}", error))
                .orElse(null);
    }

    /** Registers a field's seed value under a parent box. A codec that refuses its own
     * sample is logged and the field is left out of the menu. */
    private static <T> void register(String path, String key, Codec<T> codec, T sample) {
        // Each field is encoded once, here, at load; the menu later inserts deep copies of this
        // element, never a freshly encoded value.
        JsonElement encoded = encode(codec, sample);
        if (encoded == null) {
            CombatStyles.LOGGER.error(
                    "Effect schema field {}/{} was dropped: its sample failed to encode",
                    path.isEmpty() ? ROOT_EFFECT_LABEL : path, key);
            return;
        }
        // computeIfAbsent creates the list for a path on its first field. Later fields at the same
        // path append, so duplicate keys are possible and lookups take the first match.
        TEMPLATES.computeIfAbsent(path, ignored -> new ArrayList<>()).add(new Template(key, encoded));
        // A codec that declares a custom scope turns the field into a box that accepts custom
        // hooks, so the rows are registered under the field's own path, for example
        // "splash/custom".
        String scope = Customs.scopeOf(codec);
        if (scope != null) registerCustomRows(join(path, key), scope);
    }

    /** The custom box directly under each customized group: its JSON path to its scope. */
    private static final Map<String, String> BOX_SCOPES = new LinkedHashMap<>();

    /**
     * The BOX_SCOPES check comes first, so a box reached again keeps its first scope and gets no
     * second set of custom rows. The rows are a "custom" list under the box plus its hook and
     * options children under "box/custom".
     */
    private static void registerCustomRows(String boxPath, String scope) {
        if (scope == null || BOX_SCOPES.containsKey(boxPath)) {
            return;
        }
        BOX_SCOPES.put(boxPath, scope);
        register(boxPath, "custom", CustomUse.CODEC.listOf(), List.of(CustomUse.SAMPLE));
        String uses = join(boxPath, "custom");
        register(uses, "hook", Codec.STRING, "");
        register(uses, "options", CustomUse.OPTIONS_CODEC, new JsonObject());
    }

    /**
     * Gives each root document its custom rows, keyed by the scope its top-level codec declares. A
     * root whose codec declares none gets nothing, since registerCustomRows ignores a null scope.
     * Effect hooks use the explicit EQUIPMENT_EFFECT scope instead of a codec lookup.
     */
    private static void registerRootCustoms() {
        registerCustomRows(ROOT_EFFECT, Customs.scopeOf(AffixEffects.OnHit.CODEC));
        registerCustomRows(ROOT_TRIGGER, Customs.scopeOf(EquipmentTrigger.CODEC));
        registerCustomRows(ROOT_SUBSTITUTION, Customs.scopeOf(StyleSubstitution.CODEC));
        registerCustomRows(ROOT_SUMMON_PROFILE, Customs.scopeOf(SummonProfile.CODEC));
        registerCustomRows(ROOT_DAMAGE_SPEC, Customs.scopeOf(DamageSpec.CODEC));
        registerCustomRows(ROOT_SUMMON_DIVE, Customs.scopeOf(SummonDive.CODEC));
        registerCustomRows(ROOT_ABILITY_GRANT, Customs.scopeOf(AbilityGrant.CODEC));
        registerCustomRows(ROOT_SUMMON_ABILITY, Customs.scopeOf(ScriptedAbility.CODEC));
        registerCustomRows(ROOT_BEHAVIOUR, Customs.scopeOf(AttackBehaviour.CODEC));
        registerCustomRows(ROOT_TUNING, Customs.scopeOf(AffixTuning.CODEC));
        registerCustomRows(ROOT_ECHO, Customs.scopeOf(AffixEffects.Echo.CODEC));
        registerCustomRows(ROOT_SPELLS, Customs.scopeOf(SpellLocks.CODEC));
        registerCustomRows(ROOT_DAMAGE_BONUS, Customs.scopeOf(DamageBonusList.CODEC));
        registerCustomRows(ROOT_STYLE_BOOK, Customs.scopeOf(BookRoll.CODEC));
        registerCustomRows(ROOT_WEAPON_ROLL, Customs.scopeOf(WeaponRoll.CODEC));
        registerCustomRows(ROOT_ABILITY_TUNING, Customs.scopeOf(AbilityTuning.CODEC));
        registerCustomRows(ROOT_EFFECT_HOOKS, CustomScopes.EQUIPMENT_EFFECT);
    }

    /** The custom scope of the box owning a path, or null when the path is in no custom box. */
    public static String customScopeAt(String fullPath) {
        ensureLoaded();
        if (fullPath == null) {
            return null;
        }
        // Cuts the path at the last "/custom/" so anything inside a custom list resolves to the
        // box holding it. For example, "tuning/custom/0/hook" gives box "tuning", and "custom/0"
        // gives box "" (the effect root). A path with no custom segment is looked up as a box
        // itself; index segments are dropped before the lookup.
        String marker = "/custom";
        int cut = fullPath.lastIndexOf(marker + "/");
        if (cut < 0 && fullPath.endsWith(marker)) {
            cut = fullPath.length() - marker.length();
        }
        if (cut < 0 && (fullPath.startsWith("custom/") || fullPath.equals("custom"))) {
            cut = 0;
        }
        String box = cut < 0 ? fullPath : fullPath.substring(0, cut);
        return BOX_SCOPES.get(withoutIndex(box));
    }

    /**
     * Shared projectile seed for the effect projectile list and the scripted action projectile:
     * one arrow with lifetime DEFAULT_PROJECTILE_LIFETIME, default spawn and no spell shot.
     */
    public static final AffixEffects.Projectile SAMPLE_PROJECTILE = new AffixEffects.Projectile(DEFAULT_PROJECTILE_ENTITY, 1,
            1.5F, 0.0F, 0.0F, false, 1.0F, Optional.empty(), DEFAULT_PROJECTILE_LIFETIME, false, ProjectileSpawn.DEFAULT,
            SpellShot.NONE, "", false);
    /**
     * How many levels of any_of / all_of groups registerTriggerFields builds. At depth 3 the
     * trigger root plus two groups per level yields 1 + 2 + 4 + 8 = 15 paths carrying the full
     * trigger field set, and only the deepest eight have no further groups.
     */
    private static final int TRIGGER_NEST_DEPTH = 3;

    /**
     * Stores a literal seed without encoding, so it gets no codec check and no custom rows; used
     * for the any_of / all_of group lists.
     */
    private static void registerRaw(String path, String key, JsonElement sample) {
        TEMPLATES.computeIfAbsent(path, ignored -> new ArrayList<>()).add(new Template(key, sample));
    }

    /**
     * A one-element list holding an empty object. fillTemplatesFromSubFields later fills that
     * first element with the group's registered children, so the list seed grows past this bare
     * shape.
     */
    private static JsonArray blankEntryList() {
        JsonArray list = new JsonArray();
        list.add(new JsonObject());
        return list;
    }

    /**
     * Stores a literal seed without encoding, so there is no codec check and no custom rows. Used
     * for the hand-built motion and control seeds and for fields adopted from SchemaRegistry.
     */
    private static void registerTemplate(String path, String key, JsonElement value) {
        TEMPLATES.computeIfAbsent(path, ignored -> new ArrayList<>()).add(new Template(key, value));
    }

    /** Adds templates at a path from a codec's encoded sample for keys not registered there yet. */
    private static <T> void deriveMissing(String path, Codec<T> codec, T populated) {
        // A non-object encoding, or a failed one, adds nothing, because only object keys can
        // become fields.
        JsonElement encoded = encode(codec, populated);
        if (encoded == null || !encoded.isJsonObject()) {
            return;
        }
        List<Template> existing = TEMPLATES.computeIfAbsent(path, ignored -> new ArrayList<>());
        // Keys already registered at the path are left alone, so explicit registrations made
        // earlier win over the codec's encoding. Each derived value is a deep copy, so later
        // merges never alter the encoded sample.
        for (String key : encoded.getAsJsonObject().keySet()) {
            final boolean known = existing.stream().anyMatch(template -> template.key().equals(key));
            if (!known) {
                existing.add(new Template(key, encoded.getAsJsonObject().get(key).deepCopy()));
                CombatStyles.LOGGER.info("Effect schema derived '{}' at '{}' straight from the codec", key, path);
            }
        }
    }

    /**
     * Feeds the templates registered at a path through the codec and back, warning about
     * fields the codec drops and fields it encodes that the schema never offers.
     */
    private static <T> void audit(String path, Codec<T> codec) {
        // A path with no templates is silently skipped.
        List<Template> registered = TEMPLATES.get(path);
        if (registered == null) return;
        // Every registered key goes into one probe object at once, so the round trip checks the
        // whole field set together rather than each field alone.
        JsonObject probe = new JsonObject();
        for (Template template : registered) {
            probe.add(template.key(), template.value().deepCopy());
        }
        // The probe is parsed and then encoded again; a failure at either step gives null and a
        // single "does not round trip" warning, with no per-key checks.
        JsonElement roundTrip = codec.parse(JsonOps.INSTANCE, probe)
                .flatMap(parsed -> codec.encodeStart(JsonOps.INSTANCE, parsed))
                .result().orElse(null);
        if (roundTrip == null || !roundTrip.isJsonObject()) {
            CombatStyles.LOGGER.warn("Effect schema at '{}' does not round trip", path);
            return;
        }
        JsonObject accepted = roundTrip.getAsJsonObject();
        // A key missing after the round trip is one the codec drops; a key present only in the
        // round trip is one the codec writes, for example a default, that the menu never offers.
        for (Template template : registered) {
            if (!accepted.has(template.key())) {
                CombatStyles.LOGGER.warn("Effect schema offers '{}' at '{}' but the codec discards it", template.key(), path);
            }
        }
        for (String key : accepted.keySet()) {
            boolean offered = registered.stream().anyMatch(template -> template.key().equals(key));
            if (!offered) {
                CombatStyles.LOGGER.warn("Codec at '{}' accepts '{}' but the effect schema never offers it", path, key);
            }
        }
    }

    /**
     * A literal seed for the dash motion field. It is registered with registerTemplate, so none of
     * these keys is checked against a codec here; the blink and vault seeds below work the same
     * way.
     */
    private static JsonElement dashTemplate() {
        final JsonObject dash = new JsonObject();
        dash.addProperty("forward", DEFAULT_DASH_FORWARD);
        dash.addProperty("upward", 0.0F);
        dash.addProperty("toward_target", true);
        dash.addProperty("chance", 1.0F);
        dash.addProperty("on_connect_ratio", 0.0F);
        dash.addProperty("on_connect_knockback", 0.0F);
        dash.addProperty("iframes", 0);
        return dash;
    }

    private static JsonElement blinkTemplate() {
        final JsonObject blink = new JsonObject();
        blink.addProperty("distance", DEFAULT_BLINK_DISTANCE);
        blink.addProperty("behind_target", true);
        blink.addProperty("iframes", 0);
        return blink;
    }

    private static JsonElement vaultTemplate() {
        final JsonObject vault = new JsonObject();
        vault.addProperty("radius", DEFAULT_VAULT_RADIUS);
        vault.addProperty("strength", DEFAULT_VAULT_STRENGTH);
        vault.addProperty("upward", true);
        vault.addProperty("chance", 1.0F);
        return vault;
    }

    /**
     * TEMPLATES being non-empty marks the tables as loaded, so everything below runs once, on the
     * first query that calls this method.
     */
    private static void ensureLoaded() {
        if (!TEMPLATES.isEmpty()) return;

        // The effect root comes first. A field with nested parts is registered, then its
        // damage_spec or sub-fields, each under the path join builds from the parent path and the
        // field key.
        register("", "damage", AffixEffects.Damage.CODEC, SAMPLE_DAMAGE);
        register("", "ignite", AffixEffects.Ignite.CODEC, new AffixEffects.Ignite(3, 1.0F));
        register("", "lifesteal", AffixEffects.Lifesteal.CODEC,
                new AffixEffects.Lifesteal(0.2F, 1.0F, Optional.empty()));
        // attachDamageSpec adds a damage_spec child under "lifesteal" with its own full field set;
        // the same call follows splash, echo, slash_wave, the offense boxes and summons.
        attachDamageSpec("", "lifesteal");
        register("", "knockback", AffixEffects.Knockback.CODEC, new AffixEffects.Knockback(0.5F, false));
        register("", "splash", AffixEffects.Splash.CODEC,
                new AffixEffects.Splash(3.0F, 0.5F, false, true, Optional.empty(), Optional.empty(), Optional.empty()));
        attachDamageSpec("", "splash");
        // Splash sub-fields are listed explicitly so they become children of "splash".
        // fillTemplatesFromSubFields later merges any of them missing from the encoded seed back
        // into it.
        String splashRoot = join("", "splash");
        register(splashRoot, "radius", Codec.FLOAT, 3.0F);
        register(splashRoot, "ratio", Codec.FLOAT, 0.5F);
        register(splashRoot, "hits_attacker", Codec.BOOL, true);
        register(splashRoot, "inherit", Codec.BOOL, true);
        register(splashRoot, "damage_type", Codec.STRING, DEFAULT_DAMAGE_TYPE);
        register(splashRoot, "school", Codec.STRING, DEFAULT_SCHOOL);
        register("", "sound", AffixEffects.Sound.CODEC, new AffixEffects.Sound(DEFAULT_SOUND, 1.0F, 1.0F));
        register("", "damages", AffixEffects.Damage.CODEC.listOf(),
                List.of(SAMPLE_DAMAGE));
        register("", "effects", AffixEffects.StatusEffect.CODEC.listOf(),
                List.of(new AffixEffects.StatusEffect(DEFAULT_STATUS_EFFECT, DEFAULT_EFFECT_TICKS, 1, 1.0F, true,
                        Optional.of(DEFAULT_MAX_AMPLIFIER))));
        register("", "self_effects", AffixEffects.SelfEffect.CODEC.listOf(),
                List.of(new AffixEffects.SelfEffect(DEFAULT_STATUS_EFFECT, DEFAULT_EFFECT_TICKS, 1, true,
                        Optional.of(DEFAULT_MAX_AMPLIFIER))));

        // Both status effect lists share these child fields under their own paths. Only "effects"
        // also gets a chance field, registered just below.
        for (String effectRoot : List.of("effects", "self_effects")) {
            register(effectRoot, "effect", Codec.STRING, DEFAULT_STATUS_EFFECT);
            register(effectRoot, "duration", Codec.INT, DEFAULT_EFFECT_TICKS);
            register(effectRoot, "amplifier", Codec.INT, 1);
            register(effectRoot, "stacks", Codec.BOOL, true);
            register(effectRoot, "max_amplifier", Codec.INT, DEFAULT_MAX_AMPLIFIER);
        }
        register("effects", "chance", Codec.FLOAT, 0.5F);

        // The single damage object and the damages list share one child field set. A list item
        // such as "damages/0" finds these through the index-stripped lookup in addableAt.
        for (String damageRoot : List.of("damage", "damages")) {
            register(damageRoot, KEY_MODE, Codec.STRING, DAMAGE_MODES.get(1));
            register(damageRoot, "type", Codec.STRING, "");
            register(damageRoot, "school", Codec.STRING, DEFAULT_ATTRIBUTE);
            register(damageRoot, "ratio", Codec.FLOAT, 0.2F);
            register(damageRoot, "flat", Codec.FLOAT, 1.0F);
            register(damageRoot, "ignores_armour", Codec.BOOL, true);
            register(damageRoot, "scaling", AffixEffects.Scaling.CODEC,
                    new AffixEffects.Scaling(List.of(DEFAULT_ATTRIBUTE), 1.0F, Optional.empty(), false));
        }
        register("", "particles", AffixEffects.Particles.CODEC.listOf(),
                List.of(new AffixEffects.Particles(DEFAULT_PARTICLE, 6, 0.35F, 0.0F)));
        register("", "projectiles", AffixEffects.Projectile.CODEC.listOf(),
                List.of(SAMPLE_PROJECTILE));
        // The same projectile field set is registered twice: under the effect's projectile list
        // and under the standalone projectile root.
        registerProjectileFields(join("", "projectiles"));
        registerProjectileFields(ROOT_PROJECTILE);
        // Spell casting fields exist only when SpellEngineCompat reports the spell mod as loaded.
        // Otherwise the keys are never registered, so the menu cannot offer them and hasTemplates
        // reports false for their paths.
        if (SpellEngineCompat.isLoaded()) registerCastSpells("");
        register("", "echo", AffixEffects.Echo.CODEC, new AffixEffects.Echo(1, DEFAULT_ECHO_DELAY, 1.0F, Optional.empty()));
        attachDamageSpec("", "echo");
        register("", "slash_wave", AffixEffects.SlashWave.CODEC,
                new AffixEffects.SlashWave(DEFAULT_WAVE_RANGE, DEFAULT_WAVE_RADIUS, 0.5F, DEFAULT_WAVE_SPEED, 1.0F, true,
                        true, Optional.empty(), false, Optional.empty(), 10, 1.0F, Optional.empty(), 0,
                        Optional.empty()));
        attachDamageSpec("", "slash_wave");
        register("", "freeze_ticks", Codec.FLOAT, 0.0F);
        register("", "delay_ticks", Codec.INT, 0);

        // Mechanics is split into group boxes, each seeded with its NONE value. The group's own
        // fields are registered at "mechanics/<group>" right after, and delay_ticks appears in
        // several groups so each can be delayed separately.
        register("", "mechanics", AffixEffects.Mechanics.CODEC, AffixEffects.Mechanics.NONE);
        register("mechanics", "offense", AffixEffects.Offense.CODEC, AffixEffects.Offense.NONE);
        register("mechanics", "motion", AffixEffects.Motion.CODEC, AffixEffects.Motion.NONE);
        register("mechanics", "sustain", AffixEffects.Sustain.CODEC, AffixEffects.Sustain.NONE);
        register("mechanics", "control", AffixEffects.Control.CODEC, AffixEffects.Control.NONE);
        register("mechanics", "spawn", AffixEffects.Spawn.CODEC, AffixEffects.Spawn.NONE);
        register("mechanics", "order", AffixEffects.Order.CODEC, AffixEffects.Order.NONE);
        // Order box fields. Its tuning child gets the full ability tuning set through
        // registerAbilityTuning at "mechanics/order/tuning".
        register("mechanics/order", "ability", Codec.STRING,
                "");
        register("mechanics/order", "damage_ratio", Codec.FLOAT,
                0.0F);
        register("mechanics/order", "chance", Codec.FLOAT,
                1.0F);
        register("mechanics/order", "targets", SummonTargeting.CODEC,
                SummonTargeting.ALL);
        register("mechanics/order", "aim", SummonAim.CODEC,
                SummonAim.HIT_TARGET);
        register("mechanics/order", KEY_TUNING, AbilityTuning.CODEC,
                SummonDive.SAMPLE_TUNING);
        registerAbilityTuning(join("mechanics/order", KEY_TUNING));
        register("mechanics/order", "quicken", AffixEffects.Quicken.CODEC,
                new AffixEffects.Quicken(DEFAULT_QUICKEN_RATIO, 1.0F));
        register("mechanics/order", "delay_ticks", Codec.INT, 0);
        register("mechanics", "max_targets_per_swing", Codec.INT, 0);

        // Each offense box follows one pattern: register the box, attach a damage_spec, then list
        // its scalar children so the merged seed shows every field.
        register("mechanics/offense", "execute", AffixEffects.Execute.CODEC,
                new AffixEffects.Execute(0.3F, 1.0F, false, false, Optional.empty()));
        attachDamageSpec("mechanics/offense", "execute");
        String executeRoot = join("mechanics/offense", "execute");
        register(executeRoot, "health_threshold", Codec.FLOAT, 0.2f);
        register(executeRoot, "bonus_ratio", Codec.FLOAT, 1.0f);
        register(executeRoot, "instant_kill", Codec.BOOL, true);
        register(executeRoot, "repeat_on_kill", Codec.BOOL, true);
        register("mechanics/offense", "chain", AffixEffects.Chain.CODEC,
                new AffixEffects.Chain(2, 4.0F, 0.5F, 0.5F, true, Optional.empty(), Optional.empty(), Optional.empty()));
        attachDamageSpec("mechanics/offense", "chain");
        String chainRoot = join("mechanics/offense", "chain");
        register(chainRoot, "max_targets", Codec.INT, 3);
        register(chainRoot, "range", Codec.FLOAT, 4.0F);
        register(chainRoot, "falloff", Codec.FLOAT, 0.5F);
        register(chainRoot, "ratio", Codec.FLOAT, 0.5F);
        register(chainRoot, "inherit", Codec.BOOL, true);
        register(chainRoot, "damage_type",
                Codec.STRING, DEFAULT_DAMAGE_TYPE);
        register(chainRoot, "school",
                Codec.STRING, DEFAULT_SCHOOL);
        register("mechanics/offense", "momentum", AffixEffects.Momentum.CODEC, new AffixEffects.Momentum(0.1F, 5, 60));
        register("mechanics/offense", "cleave", AffixEffects.Cleave.CODEC,
                new AffixEffects.Cleave(3.0F, 0.5F, 3, true, Optional.empty(), Optional.empty(), Optional.empty()));
        attachDamageSpec("mechanics/offense", "cleave");
        String cleaveRoot = join("mechanics/offense", "cleave");
        register(cleaveRoot, "radius", Codec.FLOAT, 3.0F);
        register(cleaveRoot, "ratio", Codec.FLOAT, 0.5F);
        register(cleaveRoot, "max_targets", Codec.INT, 3);
        register(cleaveRoot, "inherit", Codec.BOOL, true);
        register(cleaveRoot, "damage_type",
                Codec.STRING, DEFAULT_DAMAGE_TYPE);
        register(cleaveRoot, "school",
                Codec.STRING, DEFAULT_SCHOOL);
        register("mechanics/offense", "delay_ticks", Codec.INT, 0);

        // Dash and blink use the literal seeds above rather than a codec sample.
        registerTemplate("mechanics/motion", "dash", dashTemplate());
        registerTemplate("mechanics/motion", "blink", blinkTemplate());
        register("mechanics/motion", "delay_ticks", Codec.INT, 0);

        register("mechanics/sustain", "heal", AffixEffects.Heal.CODEC, new AffixEffects.Heal(0.0F, 0.2F, 1.0F, false));
        register("mechanics/sustain", "shield", AffixEffects.Shield.CODEC, new AffixEffects.Shield(4.0F, 100, 0.0F, 0));
        register("mechanics/sustain", "delay_ticks", Codec.INT, 0);

        register("mechanics/control", "disarm", AffixEffects.Disarm.CODEC, new AffixEffects.Disarm(10, 1.0F, 0.25F));
        registerTemplate("mechanics/control", "vault", vaultTemplate());
        register("mechanics/control", "hasten", AffixEffects.Hasten.CODEC,
                new AffixEffects.Hasten(DEFAULT_HASTEN_RATIO, 1, 1.0F, 1.0F));
        register("mechanics/control", ATTACK_ATTRIBUTES, AffixEffects.AttackAttributeBonus.CODEC.listOf(),
                List.of(new AffixEffects.AttackAttributeBonus(DEFAULT_ATTRIBUTE, 1.0, DEFAULT_OPERATION, true)));
        // Marks attack attributes as swing-only, so addableAt drops the field whenever the caller
        // asks for ON_HIT fields.
        TRIGGERS.put(ATTACK_ATTRIBUTES, Trigger.ON_SWING);

        register("mechanics/control", "attributes", AffixEffects.AttributeBonus.CODEC.listOf(),
                List.of(new AffixEffects.AttributeBonus(DEFAULT_ATTRIBUTE, 1.0, DEFAULT_OPERATION, 60, 1, false)));
        register("mechanics/control", "delay_ticks", Codec.INT, 0);

        // The summon sample fills every constructor argument with an empty or default value; the
        // child registrations below decide which keys the editor lists for each summon entry.
        register("mechanics/spawn", "summons", AffixEffects.Summon.CODEC.listOf(),
                List.of(new AffixEffects.Summon(DEFAULT_SUMMON_ENTITY, 1, DEFAULT_SUMMON_LIFESPAN, 2.0F, true, 0.0F,
                        Optional.empty(), Optional.empty(), 1.0F, Optional.empty(), Optional.empty(),
                        SummonEquipment.NONE, SummonStats.NONE, false, false, false)));
        attachDamageSpec("mechanics/spawn", "summons");
        // Raise-dead rules live beside the summons list in the spawn group; their profiles list is
        // mounted on the summon profile root.
        registerRaiseDead("mechanics/spawn");
        // Spawn placement fields (anchor, offsets, spread, velocity) are shared with projectiles
        // through attachSpawn.
        attachSpawn(join("mechanics/spawn", "summons"));
        String summons = join("mechanics/spawn", "summons");
        register(summons, "entity", Codec.STRING, DEFAULT_SUMMON_ENTITY);
        register(summons, "count", Codec.INT, 1);
        register(summons, "lifespan", Codec.INT, DEFAULT_SUMMON_LIFESPAN);
        register(summons, "radius", Codec.FLOAT, 2.0F);
        register(summons, "inherit_target", Codec.BOOL, true);
        register(summons, "damage_ratio", Codec.FLOAT, 0.0F);
        register(summons, "ability", Codec.STRING, "");
        register(summons, "chance", Codec.FLOAT,
                1.0F);
        register(summons, "max_active", Codec.INT,
                1);
        register(summons, "spectral", Codec.BOOL,
                true);
        register(summons, "keep_gear", Codec.BOOL,
                true);
        register(summons, KEY_OWN_DAMAGE, Codec.BOOL,
                true);
        registerSummonLoadout(summons);

        register("mechanics/spawn", "commands", AffixEffects.Command.CODEC.listOf(),
                List.of(new AffixEffects.Command(DEFAULT_COMMAND, true)));
        register("mechanics/spawn", "delay_ticks", Codec.INT, 0);

        // The condition children are registered before their parent field at the end of this
        // block. Order does not matter for lookup, because TEMPLATES is keyed by path.
        register("mechanics/condition", "on_miss", Codec.BOOL, false);
        register("mechanics/condition", "multiplier", Codec.FLOAT, 1.0F);
        register("mechanics/condition", "refund_slot",
                Codec.BOOL, false);
        register("mechanics/condition", "self_health_below",
                Codec.FLOAT, 0.5F);
        register("mechanics/condition", "self_health_above",
                Codec.FLOAT, 0.5F);
        register("mechanics/condition", "target_health_below",
                Codec.FLOAT, 0.5F);
        register("mechanics/condition",
                "target_health_above", Codec.FLOAT,
                0.5F);
        register("mechanics/condition", "sprinting", Codec.BOOL, true);
        register("mechanics/condition", "crouching", Codec.BOOL, true);
        register("mechanics/condition", "airborne", Codec.BOOL, true);
        register("mechanics/condition", "behind_target", Codec.BOOL, true);
        register("mechanics/condition", "night", Codec.BOOL, true);
        register("mechanics/condition", "damaged_within",
                Codec.INT, DEFAULT_DAMAGED_WITHIN);
        registerItemGate("mechanics/condition");
        register("mechanics/condition", "damage_type", Codec.STRING.listOf(),
                List.of(DEFAULT_DAMAGE_TYPE));
        register("mechanics/condition", "taken_damage_type", Codec.STRING.listOf(),
                List.of(DEFAULT_TAKEN_DAMAGE_TAG));
        register("mechanics/condition", "target_effects", Codec.STRING.listOf(),
                List.of(DEFAULT_TARGET_EFFECT));
        register("mechanics/condition", "target_burning", Codec.BOOL, true);
        register("mechanics/condition",
                "crit", Codec.STRING, "");
        register("mechanics/condition",
                "crit_missed", Codec.STRING, "");
        // Charge thresholds: a list whose entries each carry source, at_least and at_most.
        registerThresholds("mechanics/condition");
        register("mechanics", "condition", AffixEffects.Condition.CODEC, AffixEffects.Condition.NONE);

        register("mechanics", "cooldown", AffixEffects.Cooldown.CODEC, new AffixEffects.Cooldown(40));

        // Cost sample starts at zero health, hunger and levels; the children below seed non-zero
        // values for each part picked alone.
        register("mechanics", "cost", AffixEffects.Resource.CODEC, new AffixEffects.Resource(0.0F, 0, 0, true));
        String costRoot = join("mechanics", "cost");
        register(costRoot, "health", Codec.FLOAT, 2.0F);
        register(costRoot, "hunger", Codec.INT, 1);
        register(costRoot, "experience_levels", Codec.INT, 1);
        register(costRoot, "cancel_if_short", Codec.BOOL, true);

        String cooldownRoot = join("mechanics", "cooldown");
        register(cooldownRoot, "ticks", Codec.INT, 40);
        register(cooldownRoot, "shared", Codec.BOOL, true);

        // Roots for the other documents. Each helper writes under its own "@" root, so their order
        // among themselves does not change any lookup.
        registerTrigger();
        registerSelfEffects();
        registerDamageBonus();
        registerSubstitution();
        registerCooldown();
        registerAttributeMap();
        registerSummons();
        registerDamageSpec(ROOT_DAMAGE_SPEC);
        registerSummonAbilities();
        registerAbilityTuning(ROOT_ABILITY_TUNING);
        registerBehaviour();
        registerTuning();
        registerEcho();
        registerStacking();
        // Spell locks depend on the spell mod like the cast fields above.
        if (SpellEngineCompat.isLoaded()) {
            registerSpellLocks();
        }

        // The remaining passes must run in this order. deriveAll and adoptRegistered only add keys
        // not yet registered. Custom rows and the scaled-number and drop-pool roots must exist
        // before children are derived. Derivation must finish before the fill, which merges each
        // path's children into its parent seed. The audit checks the finished result.
        deriveAll();
        adoptRegistered();
        registerRootCustoms();
        registerScaledNumber();
        registerDropPool();
        // Derives child field lists from object-shaped seeds at any path that has none yet.
        deriveSubFieldsFromTemplates();
        // Merges the registered children of each field into that field's seed.
        fillTemplatesFromSubFields();
        // The audit runs only with debug logging on, so in normal play the codec round trips cost
        // nothing.
        auditAll();
    }

    private static void deriveAll() {
        // The mode field is registered with an explicit codec before deriveMissing runs, so the
        // derived fields never replace it.
        register(ROOT_STYLE_BOOK, KEY_MODE, BookRoll.Mode.CODEC, BookRoll.Mode.VARIANT);
        deriveMissing(ROOT_STYLE_BOOK, BookRoll.CODEC, BookRoll.SAMPLE);
        register(ROOT_WEAPON_ROLL, KEY_MODE, Codec.STRING, "append");
        deriveMissing(ROOT_WEAPON_ROLL, WeaponRoll.CODEC, WeaponRoll.SAMPLE);
        deriveMissing(ROOT_SUMMON_ABILITY, ScriptedAbility.CODEC, ScriptedAbility.SAMPLE);
        deriveMissing(ROOT_SUMMON_DIVE, SummonDive.CODEC, SummonDive.SAMPLE);
        deriveMissing(ROOT_ECHO, AffixEffects.Echo.CODEC, AffixEffects.Echo.SAMPLE);
        deriveMissing(ROOT_COOLDOWN, EffectCooldown.EXPANDED, EffectCooldown.SAMPLE);
        deriveMissing(ROOT_SUBSTITUTION, StyleSubstitution.CODEC, StyleSubstitution.SAMPLE);
        // The behaviour sample fills every optional and list, so the codec encodes each field and
        // deriveMissing can add all of them.
        deriveMissing(ROOT_BEHAVIOUR, AttackBehaviour.CODEC,
                new AttackBehaviour(Optional.of(AffixEffects.Motion.NONE),
                        Optional.of(new HitboxOffset(1.0F, 0.0F, 0.0F)), List.of(SlashPlacement.DEFAULT),
                        List.of(ExtraAttack.DEFAULT)));
    }

    /** Pulls in fields other code registered through the schema registry, with their choices. */
    private static void adoptRegistered() {
        // Only these roots read fields from SchemaRegistry. Each adopted field is added as a
        // literal template, and its choices are handed back to SchemaRegistry under the field key.
        for (String scope : List.of(ROOT_EFFECT, ROOT_TRIGGER, ROOT_SUBSTITUTION, ROOT_SUMMON_PROFILE, ROOT_SUMMON_DIVE,
                ROOT_BEHAVIOUR, ROOT_TUNING, ROOT_ECHO, ROOT_COOLDOWN)) {
            for (SchemaRegistry.Entry entry : SchemaRegistry.fieldsFor(scope)) {
                registerTemplate(scope, entry.key(), entry.sample());
                SchemaRegistry.registerChoices(entry.key(), entry.choices());
            }
        }
    }

    private static void auditAll() {
        // Exits before any codec work when debug logging is off in the loaded config.
        if (!CombatStylesConfig.get().debugLogging()) {
            return;
        }
        audit("", AffixEffects.OnHit.CODEC);
        audit(ROOT_TRIGGER, EquipmentTrigger.CODEC);
        audit(ROOT_SUBSTITUTION, StyleSubstitution.CODEC);
        audit(ROOT_SUMMON_PROFILE, SummonProfile.CODEC);
        audit(ROOT_SUMMON_DIVE, SummonDive.CODEC);
        audit(ROOT_ABILITY_GRANT, AbilityGrant.CODEC);
        audit(ROOT_SUMMON_ABILITY, ScriptedAbility.CODEC);
        audit(ROOT_BEHAVIOUR, AttackBehaviour.CODEC);
        audit(ROOT_TUNING, AffixTuning.CODEC);
        audit(ROOT_ECHO, AffixEffects.Echo.CODEC);
        audit(ROOT_COOLDOWN, EffectCooldown.EXPANDED);
        audit(ROOT_SPELLS, SpellLocks.CODEC);
        audit(ROOT_DAMAGE_BONUS, DamageBonusList.CODEC);
    }

    /**
     * The projectile field set, shared by the effect projectile list, the projectile root and the
     * scripted action projectile; it ends with a damage_spec and the spawn fields.
     */
    private static void registerProjectileFields(String projectileRoot) {
        register(projectileRoot, "projectile", Codec.STRING, "");
        register(projectileRoot, "entity", Codec.STRING, DEFAULT_PROJECTILE_ENTITY);
        register(projectileRoot, "name", Codec.STRING, "");
        register(projectileRoot, "ignore_iframes", Codec.BOOL, true);
        // The spell shot box is offered only with the spell mod loaded, like every other spell
        // field here.
        if (SpellEngineCompat.isLoaded()) {
            registerSpellShot(projectileRoot);
        }
        register(projectileRoot, "count", Codec.INT, 1);
        register(projectileRoot, "speed", Codec.FLOAT, 1.5F);
        register(projectileRoot, "spread", Codec.FLOAT, 0.25F);
        register(projectileRoot, "damage", Codec.FLOAT, 4.0F);
        register(projectileRoot, "from_target", Codec.BOOL, true);
        register(projectileRoot, "chance", Codec.FLOAT, 1.0F);
        register(projectileRoot, "lifetime_ticks", Codec.INT, DEFAULT_PROJECTILE_LIFETIME);
        register(projectileRoot, "remove_on_landing", Codec.BOOL, true);
        register(projectileRoot, KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(projectileRoot, KEY_DAMAGE_SPEC));
        attachSpawn(projectileRoot);
    }

    /**
     * A spell shot names one spell and carries the full spell tuning set under
     * "spell_projectile/tuning".
     */
    private static void registerSpellShot(String projectileRoot) {
        register(projectileRoot, "spell_projectile", SpellShot.CODEC,
                new SpellShot(DEFAULT_SPELL, SpellTuning.NONE));
        String spellShotRoot = join(projectileRoot, "spell_projectile");
        register(spellShotRoot, KEY_SPELL, Codec.STRING, DEFAULT_SPELL);
        registerSpellTuning(spellShotRoot);
    }

    /**
     * Cast spell entries: a list field under the given root whose elements get spell, target,
     * chance and channel fields, plus a damage_spec and the spell tuning set.
     */
    private static void registerCastSpells(String effectRoot) {
        register(effectRoot, KEY_CAST_SPELLS, CastSpell.CODEC.listOf(),
                List.of(new CastSpell(DEFAULT_SPELL, CastSpell.Target.AUTO, 1.0F, Optional.empty(),
                        SpellTuning.NONE, false, "", 0)));
        String castRoot = join(effectRoot, KEY_CAST_SPELLS);
        register(castRoot, KEY_SPELL, Codec.STRING, DEFAULT_SPELL);
        register(castRoot, "cast_target", CastSpell.Target.CODEC, CastSpell.Target.AUTO);
        register(castRoot, "chance", Codec.FLOAT, 1.0F);
        register(castRoot, "ignore_iframes", Codec.BOOL, true);
        register(castRoot, "name", Codec.STRING, "");
        register(castRoot, "channel_duration", Codec.INT, DEFAULT_CHANNEL_DURATION);
        register(castRoot, KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(castRoot, KEY_DAMAGE_SPEC));
        registerSpellTuning(castRoot);
    }

    /**
     * Registers damage_spec under path/key and then its full field set one level deeper, so
     * "splash" gains "splash/damage_spec" with children at "splash/damage_spec".
     */
    private static void attachDamageSpec(String path, String key) {
        String root = join(path, key);
        register(root, KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(root, KEY_DAMAGE_SPEC));
    }

    /**
     * Spawn placement and its nested velocity box; both get their own child paths, so the merged
     * seeds show every offset and motion field.
     */
    private static void attachSpawn(String root) {
        register(root, "spawn", ProjectileSpawn.CODEC, ProjectileSpawn.DEFAULT);
        String spawnRoot = join(root, "spawn");
        register(spawnRoot, "anchor", SpawnAnchor.CODEC, SpawnAnchor.EYES);
        register(spawnRoot, "forward", Codec.FLOAT, 1.0F);
        register(spawnRoot, "up", Codec.FLOAT, 0.0F);
        register(spawnRoot, "right", Codec.FLOAT, 0.0F);
        register(spawnRoot, "yaw", Codec.FLOAT, 0.0F);
        register(spawnRoot, "pitch", Codec.FLOAT, 0.0F);
        register(spawnRoot, KEY_MODE, SpreadMode.CODEC, SpreadMode.FAN);
        register(spawnRoot, "arc", Codec.FLOAT, 45.0F);
        register(spawnRoot, "inherit_motion", Codec.FLOAT, 0.0F);
        register(spawnRoot, "aim_at_target", Codec.BOOL, true);
        register(spawnRoot, "velocity", ProjectileVelocity.CODEC, ProjectileVelocity.DEFAULT);
        String velocityRoot = join(spawnRoot, "velocity");
        register(velocityRoot, "gravity", Codec.FLOAT, 0.03F);
        register(velocityRoot, "drag", Codec.FLOAT, 0.0F);
        register(velocityRoot, "acceleration", Codec.FLOAT, 0.05F);
        register(velocityRoot, "max_speed", Codec.FLOAT, 3.0F);
        register(velocityRoot, "divergence", Codec.FLOAT, 0.0F);
        register(velocityRoot, "homing", Codec.FLOAT, 0.1F);
    }

    /**
     * The full damage_spec field set under the given root. Scaling entries and proportional shares
     * are list fields whose element fields sit under "root/scaling" and "root/proportional".
     */
    private static void registerDamageSpec(String root) {
        register(root, "base", Codec.FLOAT, 4.0F);
        register(root, "of_hit", Codec.FLOAT, 0.5F);
        register(root, "of_target_max_health", Codec.FLOAT, 0.05F);
        register(root, "of_target_missing_health", Codec.FLOAT, 0.1F);
        register(root, "of_self_missing_health", Codec.FLOAT, 0.1F);
        register(root, "minimum", Codec.FLOAT, 1.0F);
        register(root, "maximum", Codec.FLOAT, 50.0F);
        register(root, "multiplier", Codec.FLOAT, 1.0F);
        register(root, "type", Codec.STRING, DEFAULT_DAMAGE_TYPE);
        register(root, "school", Codec.STRING, DEFAULT_SCHOOL);
        register(root, "scaling_mode", Codec.STRING, SCALING_COMBINES.getFirst());
        register(root, "scaling", DamageSpec.ScalingEntry.CODEC.listOf(), List.of(SAMPLE_SCALING_ENTRY));
        register(root, "proportional", DamageSpec.Share.CODEC.listOf(), List.of(SAMPLE_SHARE));
        registerScalingEntry(join(root, "scaling"));
        String shares = join(root, "proportional");
        register(shares, "type", Codec.STRING, DEFAULT_DAMAGE_TYPE);
        register(shares, "share", Codec.FLOAT, 0.5F);
    }

    /**
     * Fields of one scaling entry; the mode seed is SCALING_MODES.getFirst(), the per-point kind.
     */
    private static void registerScalingEntry(String path) {
        register(path, "source", Codec.STRING, DEFAULT_SCALING_SOURCE);
        register(path, "per_point", Codec.FLOAT, 0.25F);
        register(path, "cap", Codec.FLOAT, 10.0F);
        register(path, KEY_MODE, Codec.STRING, SCALING_MODES.getFirst());
        register(path, "baseline", Codec.FLOAT, 6.0F);
    }

    /**
     * The drop pool root: filters naming tables, entities and structures, weighted entries with
     * per-table bonuses, and a rarity.
     */
    private static void registerDropPool() {
        String root = ROOT_DROP_POOL;
        register(root, "chance", Codec.DOUBLE, SAMPLE_DROP_CHANCE);
        register(root, "tables", Codec.STRING.listOf(), List.of(SAMPLE_LOOT_TABLE));
        register(root, "table_patterns", Codec.STRING.listOf(), List.of(SAMPLE_TABLE_PATTERN));
        register(root, "entities", Codec.STRING.listOf(), List.of(SAMPLE_DROP_ENTITY));
        register(root, "entity_tags", Codec.STRING.listOf(), List.of(SAMPLE_ENTITY_TAG));
        register(root, "structures", Codec.STRING.listOf(), List.of(SAMPLE_STRUCTURE));
        register(root, "structure_tags", Codec.STRING.listOf(), List.of(SAMPLE_STRUCTURE_TAG));
        register(root, "entries", DropEntry.CODEC.listOf(), List.of(DropEntry.of(SAMPLE_DROP_ITEM)));
        register(root, "style_pages", Codec.INT, 0);
        register(root, "rarity", StyleRarity.CODEC, StyleRarity.COMMON);
        String entry = join(root, "entries");
        register(entry, "item", Codec.STRING, SAMPLE_DROP_ITEM);
        register(entry, "weight", Codec.INT, 10);
        // table_bonus is an unbounded map from table pattern to bonus; the seed pairs
        // SAMPLE_TABLE_PATTERN with SAMPLE_TABLE_BONUS as an example entry.
        register(entry, "table_bonus", Codec.unboundedMap(Codec.STRING, Codec.INT),
                Map.of(SAMPLE_TABLE_PATTERN, SAMPLE_TABLE_BONUS));
        register(entry, "roll", Codec.BOOL, true);
    }

    /**
     * The scaled-number root: a base value scaled by a list of entries, clamped and stepped, with
     * a crit box whose outcomes are themselves effect trees.
     */
    private static void registerScaledNumber() {
        String root = "@scaled_number";
        register(root, "scaled", Codec.FLOAT, SCALED_SAMPLE_BASE);
        register(root, "by", DamageSpec.ScalingEntry.CODEC.listOf(), List.of(SAMPLE_SCALING_ENTRY));
        registerScalingEntry(join(root, "by"));
        register(root, "scaling_mode", Codec.STRING, SCALING_COMBINES.getFirst());
        register(root, KEY_MIN, Codec.FLOAT, SCALED_SAMPLE_MIN);
        register(root, KEY_MAX, Codec.FLOAT, SCALED_SAMPLE_MAX);
        register(root, "step", Codec.FLOAT, SCALED_SAMPLE_STEP);
        register(root, "crit", ScaledNumber.Crit.CODEC, ScaledNumber.Crit.SAMPLE);
        String crit = join(root, "crit");
        register(crit, "group", Codec.STRING, "");
        register(crit, "chance", Codec.FLOAT, 0.1F);
        register(crit, "value", Codec.FLOAT, 2.0F);
        register(crit, KEY_MODE, Codec.STRING, ScaledNumber.Crit.Mode.MULTIPLY.serializedName());
        register(crit, "on_crit", AffixEffects.OnHit.CODEC, AffixEffects.OnHit.EMPTY);
        // Mounting sends any path below "@scaled_number/crit/on_crit" to the effect root, so the
        // full effect menu is offered inside a crit outcome without registering it twice.
        mount(join(crit, "on_crit"), ROOT_EFFECT);
        register(crit, "on_no_crit", AffixEffects.OnHit.CODEC, AffixEffects.OnHit.EMPTY);
        mount(join(crit, "on_no_crit"), ROOT_EFFECT);
    }

    /**
     * Threshold list shared by trigger roots and the condition box; each element reads a source
     * value and tests it between at_least and at_most.
     */
    private static void registerThresholds(String root) {
        register(root, "thresholds", Threshold.CODEC.listOf(),
                List.of(Threshold.SAMPLE));
        String element = join(root, "thresholds");
        register(element, "source", Codec.STRING, "use:charge");
        register(element, "at_least", Codec.FLOAT, 0.8F);
        register(element, "at_most", Codec.FLOAT, THRESHOLD_SAMPLE_AT_MOST);
    }

    /**
     * The item gate fields shared by every trigger root and the condition box: hand and player-tag
     * checks, then an items box with one ItemMatch per gate slot and one for "self".
     */
    private static void registerItemGate(String root) {
        register(root, "dual_wielding", Codec.BOOL, true);
        register(root, "two_handed", Codec.BOOL, true);
        register(root, "player_tags", Codec.STRING.listOf(), List.of(""));
        register(root, "player_tags_min", Codec.INT, 1);
        register(root, "missing_player_tags", Codec.STRING.listOf(),
                List.of(""));
        register(root, KEY_ITEMS, ItemGate.CODEC, ItemGate.NONE);
        String itemsRoot = join(root, KEY_ITEMS);
        // Each gate slot gets the ItemMatch field set at "items/<slot>"; items is a sparse key, so
        // these per-slot boxes are never merged into the items seed.
        for (String slot : ItemGate.SLOTS) {
            register(itemsRoot, slot, ItemMatch.CODEC, ItemMatch.NONE);
            registerItemMatch(join(itemsRoot, slot));
        }
        register(itemsRoot, "self", ItemMatch.CODEC, ItemMatch.NONE);
        registerItemMatch(join(itemsRoot, "self"));
        // The accessory list exists only when AccessoryCompat reports its mod loaded; each entry
        // pairs a slot pattern, seeded "*", with an ItemMatch.
        if (AccessoryCompat.isLoaded()) {
            register(itemsRoot, "accessories", AccessoryMatch.CODEC.listOf(),
                    List.of(new AccessoryMatch("*", ItemMatch.NONE)));
            String accessoryRoot = join(itemsRoot, "accessories");
            register(accessoryRoot, KEY_SLOT, Codec.STRING, "*");
            registerItemMatch(accessoryRoot);
        }
    }

    /** One ItemMatch's authorable fields, shared by every gate slot and the accessory box. */
    private static void registerItemMatch(String root) {
        // The pick and exclude families each contribute three list fields, with names supplied by
        // ItemMatch.Lists, so this loop registers six list keys.
        for (ItemMatch.Lists lists : List.of(ItemMatch.PICK, ItemMatch.EXCLUDE)) {
            register(root, lists.items(), Codec.STRING.listOf(), List.of());
            register(root, lists.tags(), Codec.STRING.listOf(), List.of());
            register(root, lists.categories(), Codec.STRING.listOf(), List.of());
        }
        register(root, "empty", Codec.BOOL, true);
        // Enchantments is a keyed map: its entries are named by enchantment_id values, and every
        // entry shares the min/max range templates stored under the "*" segment.
        String enchantments = join(root, "enchantments");
        register(root, "enchantments",
                Codec.unboundedMap(Codec.STRING, EnchantLevels.Range.CODEC), Map.of());
        keyedMap(enchantments, "enchantment_id");
        String range = join(enchantments, MAP_ENTRY);
        register(range, KEY_MIN, Codec.INT, DEFAULT_ENCHANT_LEVEL);
        register(range, KEY_MAX, Codec.INT, DEFAULT_ENCHANT_LEVEL);
        register(root, "enchantments_any", Codec.BOOL, true);
    }

    /** The pick or exclude list family a key belongs to, when the path lies under an items box. */
    public static ItemMatch.Lists matchListsAt(String path, String key) {
        // A null path is treated as empty. The key counts only when "items" appears among the
        // path's segments other than the last; for example "conditions/items/mainhand" qualifies,
        // while "items" alone does not.
        List<String> segments = List.of((path == null ? "" : path).split("/"));
        if (segments.size() < 2 || !segments.subList(0, segments.size() - 1).contains(KEY_ITEMS)) {
            return null;
        }
        // The key is matched against the item, tag and category names of each family; the first
        // family that owns it is returned, and any other key gives null.
        for (ItemMatch.Lists lists : List.of(ItemMatch.PICK, ItemMatch.EXCLUDE)) {
            if (key.equals(lists.items()) || key.equals(lists.tags()) || key.equals(lists.categories())) {
                return lists;
            }
        }
        return null;
    }

    /**
     * Spell locks: grant, disable and school lists, a disable mode, a keyed replace map whose
     * entries are named by spell_id, and per-spell tuning entries.
     */
    private static void registerSpellLocks() {
        register(ROOT_SPELLS, "grant", Codec.STRING.listOf(),
                List.of(DEFAULT_SPELL));
        register(ROOT_SPELLS, "disable", Codec.STRING.listOf(),
                List.of(DEFAULT_SPELL));
        register(ROOT_SPELLS, "disable_schools", Codec.STRING.listOf(),
                List.of(DEFAULT_SCHOOL));
        register(ROOT_SPELLS, "disable_mode", SpellLocks.Mode.CODEC, SpellLocks.Mode.BLOCK);
        register(ROOT_SPELLS, KEY_REPLACE,
                Codec.unboundedMap(Codec.STRING, Codec.STRING), Map.of());
        keyedMap(join(ROOT_SPELLS, KEY_REPLACE), "spell_id");
        register(ROOT_SPELLS, KEY_KEEP_MODIFIERS, Codec.BOOL,
                true);
        registerSpellTunes();
    }

    /**
     * Adds a tuning box under a spell-bearing field and fills it with the shared spell tuning
     * field set.
     */
    private static void registerSpellTuning(String spellRoot) {
        register(spellRoot, KEY_TUNING, SpellTuning.CODEC, SpellTuning.NONE);
        registerTuningFields(join(spellRoot, KEY_TUNING));
    }

    /**
     * Per-spell tunes: a list whose entries name a spell and carry the same tuning fields
     * directly, without a nested tuning box.
     */
    private static void registerSpellTunes() {
        register(ROOT_SPELLS, KEY_TUNE, SpellTune.CODEC.listOf(),
                List.of(new SpellTune(DEFAULT_SPELL, SpellTuning.NONE)));
        String tuneRoot = join(ROOT_SPELLS, KEY_TUNE);
        register(tuneRoot, KEY_SPELL, Codec.STRING, DEFAULT_SPELL);
        registerTuningFields(tuneRoot);
    }

    /**
     * The spell tuning field set, reused by spell shots, cast entries, per-spell tunes and
     * scripted action spell tuning; launch and chain_reaction are nested boxes with their own
     * child paths.
     */
    private static void registerTuningFields(String tuningRoot) {
        register(tuningRoot, "cooldown_reduction", Codec.FLOAT,
                1.0F);
        register(tuningRoot, "power_multiplier", Codec.FLOAT,
                1.5F);
        register(tuningRoot, "critical_chance_bonus", Codec.FLOAT,
                0.1F);
        register(tuningRoot, "critical_damage_bonus", Codec.FLOAT,
                0.5F);
        register(tuningRoot, "ricochet", Codec.INT, 1);
        register(tuningRoot, "pierce", Codec.INT, 1);
        register(tuningRoot, "bounce", Codec.INT, 1);
        register(tuningRoot, "range_add", Codec.FLOAT, 4.0F);
        register(tuningRoot, "channel_ticks_add", Codec.INT,
                10);
        register(tuningRoot, "effect_duration_add", Codec.FLOAT,
                2.0F);
        register(tuningRoot, "effect_amplifier_add", Codec.INT,
                1);
        register(tuningRoot, "impact_type", Codec.STRING.listOf(),
                List.of("damage"));
        register(tuningRoot, "impact_school", Codec.STRING.listOf(),
                List.of(DEFAULT_SCHOOL));
        register(tuningRoot, "ricochet_range", Codec.FLOAT,
                4.0F);
        register(tuningRoot, "knockback_multiply", Codec.FLOAT,
                0.5F);
        register(tuningRoot, "trigger_chance_add", Codec.FLOAT,
                DEFAULT_TRIGGER_CHANCE_ADD);
        register(tuningRoot, "launch", SpellLaunchTuning.CODEC,
                SpellLaunchTuning.NONE);
        String launchRoot = join(tuningRoot, "launch");
        register(launchRoot, "extra_launches", Codec.INT,
                2);
        register(launchRoot, "launch_delay", Codec.INT,
                5);
        register(launchRoot, "velocity_add", Codec.FLOAT,
                0.5F);
        register(launchRoot, "scale_add", Codec.FLOAT,
                0.5F);
        register(launchRoot, "meteor_radius_add", Codec.FLOAT,
                1.0F);
        register(tuningRoot, "chain_reaction", SpellChainTuning.CODEC,
                SpellChainTuning.NONE);
        String chainReactionRoot = join(tuningRoot, "chain_reaction");
        register(chainReactionRoot, "size", Codec.INT,
                2);
        register(chainReactionRoot, "triggers", Codec.INT,
                1);
        register(chainReactionRoot, "increment", Codec.INT,
                1);
    }

    /** Registers the fields of every object-shaped template as child templates where none exist yet. */
    private static void deriveSubFieldsFromTemplates() {
        // Both loops walk copies because deriveChildren adds new paths and templates to TEMPLATES
        // during the walk. Paths created during this pass are not walked by these loops, but
        // deriveChildren recurses into them itself.
        for (Map.Entry<String, List<Template>> entry : List.copyOf(TEMPLATES.entrySet())) {
            for (Template template : List.copyOf(entry.getValue())) {
                deriveChildren(join(entry.getKey(), template.key()), template.value());
            }
        }
    }

    /**
     * A path that already has templates is left alone, so explicit registrations win in full
     * rather than key by key. All fields are added first, then each field is recursed into, so a
     * nested object such as "spawn/velocity" also gains children.
     */
    private static void deriveChildren(String path, JsonElement value) {
        JsonObject shape = shapeOf(value);
        if (shape == null || TEMPLATES.containsKey(path)) {
            return;
        }
        for (Map.Entry<String, JsonElement> field : shape.entrySet()) {
            registerTemplate(path, field.getKey(), field.getValue().deepCopy());
        }
        for (Map.Entry<String, JsonElement> field : shape.entrySet()) {
            deriveChildren(join(path, field.getKey()), field.getValue());
        }
    }

    /**
     * For a list, the first element stands for all elements; an empty list or a list of primitives
     * yields no shape, and neither does a primitive value.
     */
    private static JsonObject shapeOf(JsonElement value) {
        if (value == null) {
            return null;
        }
        if (value.isJsonObject()) {
            return value.getAsJsonObject();
        }
        if (value.isJsonArray() && !value.getAsJsonArray().isEmpty()) {
            JsonElement first = value.getAsJsonArray().get(0);
            return first.isJsonObject() ? first.getAsJsonObject() : null;
        }
        return null;
    }

    /** Fills each template's seed value with its registered children, except sparse keys. */
    private static void fillTemplatesFromSubFields() {
        // Replacing elements with set(i) changes no list sizes and adds no map keys, so the loop
        // can write while it iterates. Because the walk follows insertion order, a parent path
        // listed before its child path copies each child value as it was before the child's own
        // fill.
        for (Map.Entry<String, List<Template>> entry : TEMPLATES.entrySet()) {
            String path = entry.getKey();
            for (int i = 0; i < entry.getValue().size(); i++) {
                Template template = entry.getValue().get(i);
                List<Template> children = TEMPLATES.get(join(path, template.key()));
                // A field with no children is left as it is, and sparse keys keep their bare seed,
                // so boxes keyed by slot or attribute do not start with every entry present.
                if (children != null && !children.isEmpty() && !SPARSE_KEYS.contains(template.key())) {
                    JsonElement filled = withChildren(template.value(), children);
                    if (filled != null) {
                        entry.getValue().set(i, new Template(template.key(), filled));
                    }
                }
            }
        }
    }

    /**
     * For a list, only the first element is filled and returned as a one-element list. A list of
     * primitives and any other non-object value give null, which leaves the template unchanged.
     */
    private static JsonElement withChildren(JsonElement value, List<Template> children) {
        if (value == null) {
            return null;
        }
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            if (!array.isEmpty() && array.get(0).isJsonObject()) {
                JsonArray filled = new JsonArray();
                filled.add(withChildren(array.get(0), children));
                return filled;
            }
            return null;
        }
        if (!value.isJsonObject()) {
            return null;
        }
        final JsonObject object = value.getAsJsonObject().deepCopy();
        for (Template child : children) {
            // Keys already in the seed keep their encoded value, and opt-in keys are never copied
            // in; every other child value is deep copied so later edits cannot reach the shared
            // template.
            if (!object.has(child.key()) && !OPT_IN_KEYS.contains(child.key())) {
                object.add(child.key(), child.value().deepCopy());
            }
        }
        return object;
    }

    private static void registerSelfEffects() {
        register(ROOT_SELF_EFFECTS, "self_effects", AffixEffects.SelfEffect.CODEC.listOf(),
                List.of(new AffixEffects.SelfEffect(DEFAULT_STATUS_EFFECT, DEFAULT_EFFECT_TICKS, 1, true,
                        Optional.of(DEFAULT_MAX_AMPLIFIER))));
        String element = join(ROOT_SELF_EFFECTS, "self_effects");
        register(element, "effect", Codec.STRING, DEFAULT_STATUS_EFFECT);
        register(element, "duration", Codec.INT, DEFAULT_EFFECT_TICKS);
        register(element, "amplifier", Codec.INT, 0);
        register(element, "stacks", Codec.BOOL, true);
        register(element, "max_amplifier", Codec.INT, DEFAULT_MAX_AMPLIFIER);
    }

    /**
     * The damage bonus root: a list whose entries seed type, amount and operation from
     * DamageBonus.SAMPLE, so the element fields match the list sample.
     */
    private static void registerDamageBonus() {
        register(ROOT_DAMAGE_BONUS, "damage_bonus", DamageBonus.LIST_CODEC,
                List.of(DamageBonus.SAMPLE));
        String element = join(ROOT_DAMAGE_BONUS, "damage_bonus");
        register(element, "damage_type", Codec.STRING.listOf(), List.of(DEFAULT_DAMAGE_TYPE));
        register(element, "amount", Codec.DOUBLE, DamageBonus.SAMPLE.amount());
        register(element, "operation", AttackAttribute.OPERATION_CODEC, DamageBonus.SAMPLE.operation());
        register(element, "stacks", Codec.BOOL, true);
    }

    /**
     * Trigger fields nested TRIGGER_NEST_DEPTH deep; only the top trigger root gets a chance
     * field.
     */
    private static void registerTrigger() {
        registerTriggerFields(ROOT_TRIGGER, TRIGGER_NEST_DEPTH);
        register(ROOT_TRIGGER, "chance", Codec.FLOAT, DEFAULT_TRIGGER_CHANCE);
    }

    /** Registers the trigger fields at a root, nesting any_of / all_of groups up to the given depth. */
    private static void registerTriggerFields(String root, int depth) {
        // The event flags come first; several of them belong to the first EXCLUSIVE group, which
        // blockedByExclusive uses to keep a trigger object to one event.
        register(root, "on_miss", Codec.BOOL, true);
        register(root, "on_kill", Codec.BOOL, true);
        register(root, "on_summon_hit", Codec.BOOL, true);

        register(root, "on_summon_spawn", Codec.BOOL, true);
        register(root, "on_summon_death", Codec.BOOL, true);
        register(root, "on_summon_kill", Codec.BOOL, true);
        register(root, "summon_entities", Codec.STRING.listOf(),
                List.of(DEFAULT_SUMMON_ENTITY));
        register(root, "summons_active", Codec.INT,
                1);
        registerThresholds(root);

        // Each event gate (hurt, shoot, shield block, use) is a box with its own child filters
        // plus an "enabled" flag.
        register(root, "on_hurt", HurtGate.CODEC, HurtGate.ANY);
        String hurtRoot = join(root, "on_hurt");
        register(hurtRoot, "taken_damage_type", Codec.STRING.listOf(),
                List.of(DEFAULT_DAMAGE_TYPE));
        register(hurtRoot, "damage_above", Codec.FLOAT, 1.0F);
        register(hurtRoot, "damage_below", Codec.FLOAT, 5.0F);
        register(hurtRoot, "total_damage_above", Codec.FLOAT,
                10.0F);
        register(hurtRoot, "attacker", Codec.STRING.listOf(),
                List.of(DEFAULT_SUMMON_ENTITY));
        register(hurtRoot, "enabled", Codec.BOOL, true);
        register(root, "on_shoot", ShootGate.CODEC, ShootGate.ANY);
        String shootRoot = join(root, "on_shoot");
        register(shootRoot, "entity", Codec.STRING.listOf(),
                List.of(DEFAULT_PROJECTILE_ENTITY));
        register(shootRoot, "from_summon", Codec.BOOL, true);
        register(shootRoot, "enabled", Codec.BOOL, true);

        register(root, "on_shield_block", BlockGate.CODEC, BlockGate.ANY);
        String blockRoot = join(root, "on_shield_block");
        register(blockRoot, "taken_damage_type", Codec.STRING.listOf(),
                List.of(DEFAULT_DAMAGE_TYPE));
        register(blockRoot, "fully_blocked", Codec.BOOL,
                true);
        register(blockRoot, "enabled", Codec.BOOL, true);

        register(root, "on_use", UseGate.CODEC, UseGate.of(true));
        String useRoot = join(root, "on_use");
        register(useRoot, "enabled", Codec.BOOL, true);
        register(useRoot, "phase", UsePhase.CODEC, UsePhase.ANY);
        register(useRoot, "held_above", Codec.INT, DEFAULT_HELD_TICKS);
        register(useRoot, "held_below", Codec.INT, DEFAULT_HELD_TICKS);

        register(root, "on_swing", Codec.BOOL, true);
        register(root, "on_player_hit", Codec.BOOL, true);

        register(root, "sprinting", Codec.BOOL, true);
        register(root, "crouching", Codec.BOOL, true);
        register(root, "airborne", Codec.BOOL, true);
        register(root, "behind_target", Codec.BOOL, true);
        register(root, "night", Codec.BOOL, true);
        register(root, "damaged_within", Codec.INT,
                DEFAULT_DAMAGED_WITHIN);
        // Every trigger level carries the full item gate, so a nested any_of entry can test
        // equipment independently of its parent.
        registerItemGate(root);
        // Spell conditions are added only with the spell mod loaded.
        if (SpellEngineCompat.isLoaded()) {
            register(root, "has_spell", Codec.BOOL,
                    true);
            register(root, "has_spell_school", Codec.STRING.listOf(),
                    List.of(DEFAULT_SCHOOL));
            register(root, "cast_spell", CastGate.CODEC, CastGate.of(true));
            String castRoot = join(root, "cast_spell");
            register(castRoot, "enabled", Codec.BOOL, true);
            register(castRoot, "phase", CastPhase.CODEC, CastPhase.CAST);
            register(castRoot, KEY_SPELL, Codec.STRING.listOf(),
                    List.of(DEFAULT_SPELL));
            register(castRoot, "school", Codec.STRING.listOf(),
                    List.of(DEFAULT_SCHOOL));
            register(castRoot, "cast_type", Codec.STRING.listOf(),
                    List.of(DEFAULT_CAST_TYPE));
            register(castRoot, "include_triggered", Codec.BOOL, true);
        }
        register(root, "damage_above", Codec.FLOAT,
                1.0F);
        register(root, "damage_below", Codec.FLOAT,
                5.0F);
        register(root, "damage_type", Codec.STRING.listOf(),
                List.of(DEFAULT_DAMAGE_TYPE));
        register(root, "target", Codec.STRING.listOf(),
                List.of(DEFAULT_SUMMON_ENTITY));
        register(root, "target_effects", Codec.STRING.listOf(),
                List.of(DEFAULT_TARGET_EFFECT));
        register(root, "on_projectile_hit", ProjectileHitGate.CODEC,
                ProjectileHitGate.ANY);
        String projectileRoot = join(root, "on_projectile_hit");
        register(projectileRoot, "entity", Codec.STRING.listOf(),
                List.of(DEFAULT_PROJECTILE_ENTITY));
        register(projectileRoot, "from_summon", Codec.BOOL, true);
        register(projectileRoot, "enabled", Codec.BOOL, true);
        register(projectileRoot, "distance_above", Codec.DOUBLE,
                DEFAULT_SHOT_DISTANCE);
        register(projectileRoot, "distance_below", Codec.DOUBLE,
                DEFAULT_SHOT_DISTANCE);
        register(projectileRoot, "damage_above", Codec.FLOAT,
                1.0F);
        register(projectileRoot, "damage_below", Codec.FLOAT,
                5.0F);
        register(projectileRoot, "damage_type", Codec.STRING.listOf(),
                List.of(DEFAULT_DAMAGE_TYPE));
        register(projectileRoot, "target", Codec.STRING.listOf(),
                List.of(DEFAULT_SUMMON_ENTITY));
        register(projectileRoot, "target_effects", Codec.STRING.listOf(),
                List.of(DEFAULT_TARGET_EFFECT));
        if (SpellEngineCompat.isLoaded()) {
            register(projectileRoot, "spell_projectile",
                    SpellProjectileGate.CODEC.codec(),
                    new SpellProjectileGate(true, List.of(), List.of()));
            String spellRoot = join(projectileRoot, "spell_projectile");
            register(spellRoot, "enabled", Codec.BOOL, true);
            register(spellRoot, KEY_SPELL, Codec.STRING.listOf(),
                    List.of(DEFAULT_SPELL));
            register(spellRoot, "school", Codec.STRING.listOf(),
                    List.of(DEFAULT_SCHOOL));
        }
        register(root, "requires_affix", Codec.BOOL,
                true);
        register(root, "last_slot", Codec.BOOL, true);
        register(root, "every_nth_swing",
                Codec.INT, DEFAULT_NTH_SWING);
        register(root, "slot_index", Codec.INT,
                0);
        register(root, "idle_ticks",
                Codec.INT, DEFAULT_IDLE_TICKS);
        register(root, "hitbox",
                Codec.STRING, "");
        register(root, "style_id", Codec.STRING,
                "");
        register(root, "affix_id", Codec.STRING,
                "");
        // The slots sample is a range from 0 to 1; its keys share an exclusive group with
        // slot_index, slot_band and last_slot.
        register(root, "slots",
                SlotSelection.CODEC,
                new SlotSelection(Optional.of(new SlotSelection.Range(0, 1)), List.of()));
        register(root, "slot_band", SlotBand.CODEC, SlotBand.OPENING);

        register(root, "health", HealthGate.CODEC, HealthGate.ANY);
        String healthRoot = join(root, "health");
        register(healthRoot, "self_above", Codec.FLOAT, 0.5F);
        register(healthRoot, "self_below", Codec.FLOAT, 0.5F);
        register(healthRoot, "target_above", Codec.FLOAT,
                0.5F);
        register(healthRoot, "target_below", Codec.FLOAT,
                0.5F);

        // The plain fields above are registered at every depth; only depths above zero go on to
        // add group lists, so recursion stops after three nested levels.
        if (depth <= 0) {
            return;
        }
        // Group lists are raw one-entry seeds. Their element fields are the trigger fields
        // registered by the recursive calls at "root/any_of" and "root/all_of".
        registerRaw(root, "any_of", blankEntryList());
        registerRaw(root, "all_of", blankEntryList());
        registerTriggerFields(join(root, "any_of"), depth - 1);
        registerTriggerFields(join(root, "all_of"), depth - 1);
    }

    private static void registerAttributeMap() {
        registerAttributeScope(ROOT_ATTRIBUTE_MAP, false);
        registerAttributeScope(ROOT_CONDITIONAL_ATTRIBUTES, true);
    }

    /**
     * One field per attribute id, so the keys of these roots are the ids
     * EffectChoices.attributeIds returns. Each gets amount, operation, stacks and slot children,
     * and the decaying root also gets "set".
     */
    private static void registerAttributeScope(String root, boolean decaying) {
        for (String attribute : EffectChoices.attributeIds()) {
            register(root, attribute, AttributeBonus.EXPANDED,
                    new AttributeBonus(1.0, class_1322.class_1323.field_6328, true, false, Optional.empty()));
            String entry = join(root, attribute);
            register(entry, "amount", Codec.DOUBLE, 1.0);
            register(entry, "operation", AttackAttribute.OPERATION_CODEC,
                    class_1322.class_1323.field_6328);
            register(entry, "stacks", Codec.BOOL, true);
            register(entry, KEY_SLOT, Codec.STRING, "accessory");
            if (decaying) {
                register(entry, "set", Codec.BOOL, true);
            }
        }
    }

    /**
     * The cooldown root: fixed ticks, plus a use budget refilled over duration.
     */
    private static void registerCooldown() {
        register(ROOT_COOLDOWN, "ticks", Codec.INT, 0);
        register(ROOT_COOLDOWN, "uses", Codec.INT, 1);
        register(ROOT_COOLDOWN, "duration", Codec.INT, 60);
        register(ROOT_COOLDOWN, "refresh_on_use", Codec.BOOL, true);
        register(ROOT_COOLDOWN, "hold_while_active", Codec.BOOL, false);
    }

    /**
     * Substitution root: which styles and slots to swap, what weapons qualify, how long the swap
     * lingers, and per-attack overrides in a tuning map.
     */
    private static void registerSubstitution() {
        register(ROOT_SUBSTITUTION, "styles", Codec.STRING.listOf(),
                List.of(""));
        register(ROOT_SUBSTITUTION, KEY_SLOT, Codec.INT.listOf(),
                List.of(0));
        register(ROOT_SUBSTITUTION, KEY_MODE, Codec.STRING,
                "");
        register(ROOT_SUBSTITUTION, "weapon_categories", Codec.STRING.listOf(),
                List.of(""));
        register(ROOT_SUBSTITUTION, "item_tags", Codec.STRING.listOf(),
                List.of(""));
        register(ROOT_SUBSTITUTION, "borrow_slots", Codec.INT.listOf(),
                List.of(0));
        register(ROOT_SUBSTITUTION, "linger_ticks", Codec.INT, DEFAULT_LINGER_TICKS);
        register(ROOT_SUBSTITUTION, "charge_decay_ticks", Codec.INT,
                40);
        register(ROOT_SUBSTITUTION, "restart_combo", Codec.BOOL, false);
        register(ROOT_SUBSTITUTION, "apply", Codec.STRING, "on_slot");
        register(ROOT_SUBSTITUTION, KEY_TUNING, Codec.unboundedMap(Codec.STRING, AttackOverride.CODEC), Map.of());
    }

    /** The equipment and attribute boxes a summon may carry. */
    private static void registerSummonLoadout(String root) {
        // Equipment offers one item field per SUMMON_SLOTS entry, and attributes one bonus per
        // attribute id. Both are sparse keys, so their seeds stay empty boxes when picked.
        register(root, KEY_SUMMON_EQUIPMENT, SummonEquipment.CODEC, SummonEquipment.NONE);
        String equipment = join(root, KEY_SUMMON_EQUIPMENT);
        for (String slot : SUMMON_SLOTS) {
            register(equipment, slot, Codec.STRING,
                    DEFAULT_SUMMON_ITEM);
        }
        register(root, KEY_ATTRIBUTES,
                SummonStats.CODEC, SummonStats.NONE);
        String stats = join(root, KEY_ATTRIBUTES);
        for (String attribute : EffectChoices.attributeIds()) {
            register(stats, attribute, AttributeBonus.EXPANDED,
                    new AttributeBonus(1.0, class_1322.class_1323.field_6328, true, false, Optional.empty()));
            String entry = join(stats, attribute);
            register(entry, "amount", Codec.DOUBLE, 1.0);
            register(entry, "operation", AttackAttribute.OPERATION_CODEC, class_1322.class_1323.field_6328);
        }
    }

    /**
     * Summon profile fields, its companion box, keyed ability tuning, cadence, variants and the
     * summon dive root.
     */
    private static void registerSummons() {

        for (String root : List.of(ROOT_SUMMON_PROFILE)) {

            register(root, "replaced_summoned_entities", Codec.STRING.listOf(),
                    List.of(DEFAULT_SUMMON_ENTITY));
            register(root, "abilities", Codec.STRING.listOf(),
                    List.of(""));
            register(root, "max_active", Codec.INT,
                    1);
            register(root, "damage_multiplier", Codec.FLOAT,
                    1.0F);
            register(root, "lifespan", Codec.INT,
                    DEFAULT_SUMMON_LIFESPAN);
            register(root, "damage_scaling",
                    AffixEffects.Scaling.CODEC,
                    new AffixEffects.Scaling(List.of(DEFAULT_ATTRIBUTE), 1.0F, Optional.empty(), false));
            register(root, "exempt", Codec.STRING.listOf(),
                    List.of(""));
        }

        // base_profile is an opt-in key, so it is never merged into a parent seed, and a
        // raise-dead profile entry does not start with it.
        register(ROOT_SUMMON_PROFILE, "base_profile", Codec.STRING,
                "");
        register(ROOT_SUMMON_PROFILE, "entity", Codec.STRING, DEFAULT_SUMMON_ENTITY);
        register(ROOT_SUMMON_PROFILE, "anchored", Codec.INT,
                1);
        register(ROOT_SUMMON_PROFILE, "finale", Codec.STRING,
                "");
        register(ROOT_SUMMON_PROFILE, "replaces_summons", Codec.BOOL,
                true);
        register(ROOT_SUMMON_PROFILE, KEY_DAMAGE_SPEC,
                DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        register(ROOT_SUMMON_PROFILE, KEY_OWN_DAMAGE, Codec.BOOL,
                true);
        registerDamageSpec(join(ROOT_SUMMON_PROFILE, KEY_DAMAGE_SPEC));
        // A companion box with count, respawn and follow distances, and the same equipment and
        // attribute loadout as summons in the effect tree.
        register(ROOT_SUMMON_PROFILE, KEY_COMPANION, SummonCompanion.CODEC,
                SummonCompanion.ofCount(1));
        String companion = join(ROOT_SUMMON_PROFILE, KEY_COMPANION);
        register(companion, "count", Codec.INT, 1);
        register(companion, "respawn_ticks", Codec.INT, 100);
        register(companion, "spectral", Codec.BOOL, true);
        register(companion, KEY_FOLLOW, SummonFollow.CODEC, SAMPLE_FOLLOW);
        String follow = join(companion, KEY_FOLLOW);
        register(follow, "start_distance", Codec.DOUBLE, SummonTuning.get().followStartDistance);
        register(follow, "stop_distance", Codec.DOUBLE, SummonTuning.get().followStopDistance);
        register(follow, "teleport_distance", Codec.DOUBLE, SummonTuning.get().teleportDistance);
        registerSummonLoadout(companion);
        register(ROOT_SUMMON_PROFILE, KEY_TUNING,
                Codec.unboundedMap(Codec.STRING, AbilityTuning.CODEC), Map.of());
        keyedMap(join(ROOT_SUMMON_PROFILE, KEY_TUNING), "ability");
        registerAbilityTuning(join(join(ROOT_SUMMON_PROFILE, KEY_TUNING), MAP_ENTRY));
        registerCadence(ROOT_SUMMON_PROFILE);
        registerAbilityGrant();
        // A variant repeats the profile's swappable fields beside its conditions. Its own keyed
        // tuning map and cadence are registered under "@summon_profile/variants".
        register(ROOT_SUMMON_PROFILE, "variants", ProfileVariant.CODEC.listOf(),
                List.of(new ProfileVariant(List.of(), Optional.empty(), Map.of(), List.of(), Optional.empty(),
                        Optional.empty(), Optional.empty(), Map.of())));
        String variants = join(ROOT_SUMMON_PROFILE, "variants");
        register(variants, KEY_CONDITIONS, ProfileCondition.LIST_CODEC, List.of());
        register(variants, "finale", Codec.STRING, "");
        register(variants, "swaps", Codec.unboundedMap(Codec.STRING, Codec.STRING), Map.of());
        register(variants, "max_active", Codec.INT, 1);
        register(variants, "anchored", Codec.INT, 1);
        register(variants, "damage_multiplier", Codec.FLOAT, 1.0F);
        register(variants, KEY_TUNING, Codec.unboundedMap(Codec.STRING, AbilityTuning.CODEC), Map.of());
        keyedMap(join(variants, KEY_TUNING), "ability");
        registerAbilityTuning(join(join(variants, KEY_TUNING), MAP_ENTRY));
        registerCadence(variants);

        // The dive root: damage share, aim, how many may dive at once, which entities, and an
        // ability tuning box.
        register(ROOT_SUMMON_DIVE, "damage_share", Codec.FLOAT,
                0.5F);
        register(ROOT_SUMMON_DIVE, "aim", SummonAim.CODEC,
                SummonAim.HIT_TARGET);
        register(ROOT_SUMMON_DIVE, "max_diving", Codec.INT,
                1);
        register(ROOT_SUMMON_DIVE, "entities", Codec.STRING.listOf(), List.of(DEFAULT_SUMMON_ENTITY));
        register(ROOT_SUMMON_DIVE, KEY_TUNING, AbilityTuning.CODEC, SummonDive.SAMPLE_TUNING);
        registerAbilityTuning(join(ROOT_SUMMON_DIVE, KEY_TUNING));
    }

    /**
     * An ability grant names who it applies to, which mobs qualify and the cadence the granted
     * abilities follow.
     */
    private static void registerAbilityGrant() {
        register(ROOT_ABILITY_GRANT, "applies_to", GrantTarget.CODEC, GrantTarget.BOTH);
        registerMobFilter(ROOT_ABILITY_GRANT);
        registerCadence(ROOT_ABILITY_GRANT);
    }

    /**
     * Entity and tag lists to include and to exempt, shared by ability grants and raise-dead
     * rules.
     */
    private static void registerMobFilter(String root) {
        register(root, "entities", Codec.STRING.listOf(), List.of(DEFAULT_SUMMON_ENTITY));
        register(root, "entity_tags", Codec.STRING.listOf(), List.of(DEFAULT_ENTITY_TAG));
        register(root, "exempt_entities", Codec.STRING.listOf(), List.of(DEFAULT_SUMMON_ENTITY));
        register(root, "exempt_tags", Codec.STRING.listOf(), List.of(DEFAULT_ENTITY_TAG));
    }

    /**
     * Raise-dead rules: mob filter, lifespan, caps, a single profile, and a list of full summon
     * profiles.
     */
    private static void registerRaiseDead(String root) {
        register(root, "raise_dead", RaiseRules.CODEC, RaiseRules.DEFAULT);
        String raise = join(root, "raise_dead");
        registerMobFilter(raise);
        register(raise, "lifespan_ticks", Codec.INT, 400);
        register(raise, "keep_gear", Codec.BOOL, true);
        register(raise, "spectral", Codec.BOOL, true);
        register(raise, "max_active", Codec.INT, DEFAULT_RAISE_MAX);
        register(raise, "chance", Codec.FLOAT, 1.0F);
        register(raise, "profile", RaiseProfile.CODEC, RaiseRules.DEFAULT.profile());
        register(raise, "profiles", SummonProfile.CODEC.listOf(), List.of(SummonProfile.EMPTY));
        // Mounting sends paths inside a profiles entry to the summon profile root. For example
        // "mechanics/spawn/raise_dead/profiles/0/entity" resolves to "entity" under
        // "@summon_profile".
        mount(join(raise, "profiles"), ROOT_SUMMON_PROFILE);
    }

    /** The active and passive ability cadence shared by a grant, a summon profile and its variants. */
    private static void registerCadence(String root) {
        // Actives and passives, shared by ability grants, summon profiles and their variants.
        // Every ability use, in either list, carries an ability tuning box.
        register(root, "actives", SummonActives.CODEC, SummonActives.SAMPLE);
        String actives = join(root, "actives");
        register(actives, "abilities", AbilityUse.CODEC.listOf(), List.of(AbilityUse.SAMPLE));
        String uses = join(actives, "abilities");
        register(uses, "ability", Codec.STRING, "");
        register(uses, KEY_TUNING, AbilityTuning.CODEC, AbilityTuning.NONE);
        registerAbilityTuning(join(uses, KEY_TUNING));
        register(actives, "pick", AbilityPick.CODEC, AbilityPick.RANDOM);
        register(actives, "recast_ticks", Codec.INT,
                DEFAULT_RECAST_TICKS);
        register(actives, "aim", SummonAim.CODEC, SummonAim.HIT_TARGET);
        register(root, "passives", SummonPassive.CODEC.listOf(), List.of(SummonPassive.SAMPLE));
        String passives = join(root, "passives");
        register(passives, "ability", Codec.STRING, "");
        register(passives, "on", PassiveTrigger.CODEC, PassiveTrigger.HIT);
        register(passives, "chance", Codec.FLOAT, 0.5F);
        register(passives, "cooldown_ticks", Codec.INT,
                60);
        // A passive's options box. addableAt offers it only when the option source for the passive
        // yields a non-empty prefilled object.
        register(passives, "options", AbilityTuning.OPTIONS_CODEC, new JsonObject());
        register(passives, KEY_TUNING, AbilityTuning.CODEC, AbilityTuning.NONE);
        registerAbilityTuning(join(passives, KEY_TUNING));
    }

    /**
     * The scripted ability root: kind, trigger, focus, tuning and a list of steps, each with an
     * action whose many fields are narrowed by action type at query time.
     */
    private static void registerSummonAbilities() {

        register(ROOT_SUMMON_ABILITY, "kind", AbilityKind.CODEC, AbilityKind.ACTIVE);
        register(ROOT_SUMMON_ABILITY, "on", PassiveTrigger.CODEC, PassiveTrigger.HIT);
        register(ROOT_SUMMON_ABILITY, "chance", Codec.FLOAT,
                0.5F);
        register(ROOT_SUMMON_ABILITY, KEY_USED_BY, Codec.STRING.listOf(),
                List.of(DEFAULT_SUMMON_ENTITY));
        register(ROOT_SUMMON_ABILITY, "description", Codec.STRING,
                "");
        register(ROOT_SUMMON_ABILITY, KEY_FOCUS, AbilityFocus.CODEC,
                AbilityFocus.TARGET);
        register(ROOT_SUMMON_ABILITY, KEY_TUNING, AbilityTuning.CODEC, AbilityTuning.NONE);
        registerAbilityTuning(join(ROOT_SUMMON_ABILITY, KEY_TUNING));
        // Steps run from "at" until "until", every few ticks, with a chance per run.
        register(ROOT_SUMMON_ABILITY, KEY_STEPS, ScriptedAbility.Step.CODEC.listOf(), List.of(ScriptedAbility.Step.SAMPLE));
        String steps = join(ROOT_SUMMON_ABILITY, KEY_STEPS);
        register(steps, KEY_AT, Codec.STRING, KEY_AT_WINDUP);
        register(steps, "every", Codec.INT, DEFAULT_STEP_EVERY);
        register(steps, "until", Codec.STRING, KEY_AT_END);
        register(steps, "chance", Codec.FLOAT, DEFAULT_STEP_CHANCE);
        // The action box holds every field any action type may read; addableAt drops fields the
        // chosen type does not read.
        register(steps, KEY_ACTION, ScriptedAbility.Action.CODEC, ScriptedAbility.Action.SAMPLE);
        String action = join(steps, KEY_ACTION);
        register(action, "type", ScriptedAbility.ActionType.CODEC, ScriptedAbility.ActionType.BEAM);
        register(action, "damage_ratio", Codec.FLOAT, 1.0F);
        register(action, KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(action, KEY_DAMAGE_SPEC));
        register(action, "at_focus", Codec.BOOL, true);
        register(action, "effect", Codec.STRING, "");
        register(action, "stacks", Codec.INT, 1);
        register(action, "duration_ticks", Codec.INT, 100);
        register(action, "max_stacks", Codec.INT, 5);
        register(action, "per_stack", Codec.FLOAT, 0.25F);
        register(action, "heal_ratio", Codec.FLOAT, DEFAULT_HEAL_RATIO);
        register(action, "sound", Codec.STRING, DEFAULT_SOUND);
        register(action, KEY_PARTICLE, Codec.STRING,
                DEFAULT_PARTICLE);
        register(action, "projectile", AffixEffects.Projectile.CODEC,
                SAMPLE_PROJECTILE);
        registerProjectileFields(join(action, "projectile"));
        register(action, "particle_shape", ParticleShape.CODEC, ParticleShape.DEFAULT);
        String particleShape = join(action, "particle_shape");
        register(particleShape, "form", ParticleShape.Form.CODEC, ParticleShape.Form.RING);
        register(particleShape, "radius", Codec.FLOAT, 0.0F);
        register(particleShape, "points", Codec.INT, 0);
        register(particleShape, "height", Codec.FLOAT, 2.0F);
        register(particleShape, "turns", Codec.FLOAT, 2.0F);

        register(particleShape, "y_offset", Codec.FLOAT, 0.0F);
        register(particleShape, "grow", Codec.BOOL, true);

        register(action, "beam", BeamLook.CODEC, BeamLook.DEFAULT);
        String beam = join(action, "beam");
        register(beam, "color", Codec.STRING, "#FF4A3D");
        register(beam, "width", Codec.FLOAT, 0.12F);
        register(beam, "lift", Codec.FLOAT, 0.0F);
        register(beam, "origin", BeamOrigin.CODEC, BeamOrigin.ABILITY);
        register(beam, "duration_ticks", Codec.INT, 6);
        register(beam, "alpha", Codec.FLOAT, 0.85F);

        register(action, KEY_SPELL, Codec.STRING, "");
        register(action, "spell_tuning", SpellTuning.CODEC, SpellTuning.NONE);
        registerTuningFields(join(action, "spell_tuning"));
        register(action, "spell_target", SummonCastTarget.CODEC, SummonCastTarget.AUTO);
        register(action, "roll_spell_chance", Codec.BOOL,
                true);
    }

    /**
     * The steps seed for every ability tuning box: step 0 carrying SAMPLE_DAMAGE_SPEC.
     */
    private static final StepTuning SAMPLE_STEP_TUNING =
            new StepTuning(0, Optional.of(SAMPLE_DAMAGE_SPEC));
    /** The segment standing for any entry of a keyed map. */
    private static final String MAP_ENTRY = "*";

    /**
     * The ability tuning field set, reused by every tuning box on ability uses, passives, keyed
     * tuning entries, the dive and the order mechanic. Its damage, timing, shape and fx groups are
     * boxes with their own child paths, and steps entries carry a damage_spec.
     */
    private static void registerAbilityTuning(String tuning) {
        register(tuning, "damage", AbilityTuning.Damage.CODEC, AbilityTuning.Damage.NONE);
        register(tuning, "timing", AbilityTuning.Timing.CODEC, AbilityTuning.Timing.NONE);
        register(tuning, "shape", AbilityTuning.Shape.CODEC, AbilityTuning.Shape.NONE);
        register(tuning, "fx", AbilityTuning.Presentation.CODEC, AbilityTuning.Presentation.NONE);
        register(tuning, "extra", Codec.unboundedMap(Codec.STRING, Codec.DOUBLE), Map.of());
        register(tuning, "options", AbilityTuning.OPTIONS_CODEC, new JsonObject());
        register(tuning, KEY_STEPS, StepTuning.CODEC.listOf(), List.of(SAMPLE_STEP_TUNING));
        String stepTuning = join(tuning, KEY_STEPS);
        register(stepTuning, "step", Codec.INT, 0);
        register(stepTuning, KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(stepTuning, KEY_DAMAGE_SPEC));
        register(join(tuning, "damage"), "hits", Codec.INT, 1);
        register(join(tuning, "damage"), "lifesteal", Codec.FLOAT, 0.5F);
        register(join(tuning, "damage"), "applies", Codec.STRING, "");
        register(join(tuning, "damage"), "applies_stacks", Codec.INT, 1);
        register(join(tuning, "damage"), "applies_chance", Codec.FLOAT, 1.0F);
        register(join(tuning, "damage"), "detonates", Codec.BOOL, true);
        register(join(tuning, "damage"), KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(join(tuning, "damage"), KEY_DAMAGE_SPEC));
        register(join(tuning, "timing"), "duration_ticks", Codec.INT, 40);
        register(join(tuning, "timing"), "windup_ticks", Codec.INT, 1);
        register(join(tuning, "timing"), "cooldown_ticks", Codec.INT, 40);
        register(join(tuning, "shape"), "radius", Codec.DOUBLE, 1.0);
        register(join(tuning, "shape"), "range", Codec.DOUBLE, 1.0);
        register(join(tuning, "shape"), "rise", Codec.DOUBLE, 1.0);
        register(join(tuning, "shape"), "pull", Codec.DOUBLE, 1.0);
        register(join(tuning, "shape"), "lift", Codec.DOUBLE, 1.0);
        register(join(tuning, "shape"), "max_targets", Codec.INT, 1);
        register(join(tuning, "fx"), "particles", Codec.INT, 1);
        register(join(tuning, "fx"), "spread", Codec.DOUBLE, 1.0);
        register(join(tuning, "fx"), "volume", Codec.FLOAT, 1.0F);
        register(join(tuning, "fx"), "pitch", Codec.FLOAT, 1.0F);
    }

    /**
     * Behaviour root: motion, a hitbox offset, cursor placement, a set of hitbox shapes, slash
     * placements and extra attacks with per-attack overrides.
     */
    private static void registerBehaviour() {
        register(ROOT_BEHAVIOUR, "motion", AffixEffects.Motion.CODEC, AffixEffects.Motion.NONE);
        register(ROOT_BEHAVIOUR, "hitbox_offset", HitboxOffset.CODEC, new HitboxOffset(1.0F, 0.0F, 0.0F));
        String offsetRoot = join(ROOT_BEHAVIOUR, "hitbox_offset");
        register(offsetRoot, "forward", Codec.FLOAT, 1.0F);
        register(offsetRoot, "up", Codec.FLOAT, 1.0F);
        register(offsetRoot, "right", Codec.FLOAT, 1.0F);
        register(offsetRoot, "yaw", Codec.FLOAT, 45.0F);
        register(offsetRoot, "pitch", Codec.FLOAT, 45.0F);
        register(offsetRoot, "roll", Codec.FLOAT, 45.0F);
        register(ROOT_BEHAVIOUR, "placement", AttackPlacement.CODEC,
                new AttackPlacement(AttackPlacement.Mode.CURSOR, 12.0F, true, 0.5F));
        String placementRoot = join(ROOT_BEHAVIOUR, "placement");
        register(placementRoot, KEY_MODE, Codec.STRING, AttackPlacement.Mode.CURSOR.method_15434());
        register(placementRoot, "range", Codec.FLOAT, 12.0F);
        register(placementRoot, "stop_at_entities", Codec.BOOL, true);
        register(placementRoot, "stop_margin", Codec.FLOAT, 0.5F);
        // The boxes sample holds one shape at offset forward 2 with priority 10 and a damage_spec.
        // Its shape fields are listed again below so each can be added alone.
        register(ROOT_BEHAVIOUR, "boxes", HitboxSet.CODEC,
                new HitboxSet(HitboxSet.Resolve.PRIORITY,
                        List.of(new HitboxSet.Shape(new HitboxOffset(2.0F, 0.0F, 0.0F), 10,
                                Optional.of(SAMPLE_DAMAGE_SPEC)))));
        String boxesRoot = join(ROOT_BEHAVIOUR, "boxes");
        register(boxesRoot, "resolve", Codec.STRING, HitboxSet.Resolve.PRIORITY.method_15434());
        register(boxesRoot, "shapes", HitboxSet.Shape.CODEC.listOf(),
                List.of(new HitboxSet.Shape(new HitboxOffset(2.0F, 0.0F, 0.0F), 10, Optional.of(SAMPLE_DAMAGE_SPEC))));
        String shapesRoot = join(boxesRoot, "shapes");
        register(shapesRoot, "priority", Codec.INT, 10);
        register(shapesRoot, "width", Codec.FLOAT, 1.5F);
        register(shapesRoot, "height", Codec.FLOAT, 1.5F);
        register(shapesRoot, "depth", Codec.FLOAT, 1.5F);
        register(shapesRoot, "offset", HitboxOffset.CODEC, new HitboxOffset(2.0F, 0.0F, 0.0F));
        register(shapesRoot, KEY_DAMAGE_SPEC, DamageSpec.CODEC, SAMPLE_DAMAGE_SPEC);
        registerDamageSpec(join(shapesRoot, KEY_DAMAGE_SPEC));
        String shapeOffsetRoot = join(shapesRoot, "offset");
        register(shapeOffsetRoot, "forward", Codec.FLOAT, 2.0F);
        register(shapeOffsetRoot, "up", Codec.FLOAT, 1.0F);
        register(shapeOffsetRoot, "right", Codec.FLOAT, 1.0F);
        register(shapeOffsetRoot, "yaw", Codec.FLOAT, 45.0F);
        register(shapeOffsetRoot, "pitch", Codec.FLOAT, 45.0F);
        register(shapeOffsetRoot, "roll", Codec.FLOAT, 45.0F);
        register(ROOT_BEHAVIOUR, "slashes", SlashPlacement.CODEC.listOf(), List.of(SlashPlacement.DEFAULT));
        register(ROOT_BEHAVIOUR, "extras", ExtraAttack.CODEC.listOf(), List.of(ExtraAttack.DEFAULT));
        String extras = join(ROOT_BEHAVIOUR, "extras");
        register(extras, "delay_ticks", Codec.INT, 30);
        register(extras, "anchor", Codec.STRING, SlashAnchor.HITBOX.method_15434());
        register(extras, "inherit", InheritGroups.CODEC, InheritGroups.ALL);
        register(extras, "affixes", Codec.STRING.listOf(), List.of(""));
        // Extra attacks carry an override box whose fields alter that attack alone.
        register(extras, KEY_OVERRIDE, AttackOverride.CODEC, AttackOverride.EMPTY);
        String override = join(extras, KEY_OVERRIDE);
        register(override, "damage_multiplier", Codec.DOUBLE, 1.0);
        register(override, "angle", Codec.DOUBLE, 90.0);
        register(override, "upswing", Codec.DOUBLE, 0.5);
        register(override, "range_multiplier", Codec.FLOAT, 1.0F);
        register(override, "movement_speed_multiplier", Codec.FLOAT, 1.0F);
        register(override, "hitbox", Codec.STRING, HITBOX_SHAPES.get(0));
        register(override, "animation", Codec.STRING, "");
        register(override, "swing_sound", Codec.STRING, DEFAULT_SOUND);
        register(override, "rarity", StyleRarity.CODEC, StyleRarity.UNCOMMON);
        register(override, "cost_override", Codec.DOUBLE, 1.0);
        register(override, "disabled", Codec.BOOL, true);
        register(override, "ignore_affinity", Codec.BOOL, true);
        register(override, "attributes", Codec.unboundedMap(Codec.STRING, AttackAttribute.CODEC), Map.of());
        register(override, "cooldown_scale", AttackAttribute.CODEC, AttackAttribute.flat(1.0));
        register(override, "hastens_next", AttackAttribute.CODEC, AttackAttribute.flat(1.0));
        register(override, "scale_animation", Codec.BOOL, true);
        register(override, KEY_CONDITIONS, Codec.STRING.listOf(), List.of(AttackConditions.names().getFirst()));
        String slashes = join(ROOT_BEHAVIOUR, "slashes");
        register(slashes, "particle_type", Codec.STRING, DEFAULT_PARTICLE);
        register(slashes, "x", Codec.DOUBLE, 0.5);
        register(slashes, "y", Codec.DOUBLE, 0.5);
        register(slashes, "z", Codec.DOUBLE, 0.5);
        register(slashes, "local_yaw", Codec.DOUBLE, 15.0);
        register(slashes, "pitch", Codec.DOUBLE, 15.0);
        register(slashes, "roll", Codec.DOUBLE, 15.0);
        register(slashes, "delay_ticks", Codec.INT, 2);
        register(slashes, "anchor", Codec.STRING, SlashAnchor.HITBOX.method_15434());
    }

    /**
     * Stacking root: a source counted per unit, clamped between min and max stacks, applied in the
     * given mode.
     */
    private static void registerStacking() {
        register(ROOT_STACKING, "source", Codec.STRING, "enchantment:minecraft:sharpness");
        register(ROOT_STACKING, "per", Codec.DOUBLE, 1.0);
        register(ROOT_STACKING, "min_stacks", Codec.INT, 0);
        register(ROOT_STACKING, "max_stacks", Codec.INT, 1);
        register(ROOT_STACKING, "delay_ticks", Codec.INT, 0);
        register(ROOT_STACKING, KEY_MODE, EffectStacking.Mode.CODEC, EffectStacking.Mode.REPEAT);
    }

    private static void registerEcho() {
        register(ROOT_ECHO, "times", Codec.INT, 1);
        register(ROOT_ECHO, "delay_ticks", Codec.INT, DEFAULT_ECHO_DELAY);
        register(ROOT_ECHO, "ratio", Codec.FLOAT, 1.0F);
    }

    /**
     * Affix tuning root; on_hit and on_swing hold effect trees seeded with the empty effect.
     */
    private static void registerTuning() {
        register(ROOT_TUNING, "cost_modifier", Codec.DOUBLE, 1.0);
        register(ROOT_TUNING, "damage_multiplier", Codec.DOUBLE, 1.0);
        register(ROOT_TUNING, "chance", Codec.DOUBLE, 1.0);
        register(ROOT_TUNING, "cooldown", Codec.INT, DEFAULT_TUNING_COOLDOWN);
        register(ROOT_TUNING, "weight", Codec.INT, DEFAULT_TUNING_WEIGHT);
        register(ROOT_TUNING, "rarity", StyleRarity.CODEC, StyleRarity.UNCOMMON);
        register(ROOT_TUNING, "trail", StyleAffix.TrailColor.CODEC, new StyleAffix.TrailColor(DEFAULT_TRAIL_COLOR, true));
        register(ROOT_TUNING, "applies_to", StyleAffix.AppliesTo.CODEC, StyleAffix.AppliesTo.ANY);
        register(ROOT_TUNING, "on_hit", AffixEffects.OnHit.CODEC, AffixEffects.OnHit.EMPTY);
        register(ROOT_TUNING, "on_swing", AffixEffects.OnHit.CODEC, AffixEffects.OnHit.EMPTY);
    }

    /**
     * Delegates with no trigger limit, at the effect root.
     */
    public static List<Template> addableAt(String path, JsonElement root) {
        return addableAt(path, root, Trigger.ANY);
    }

    /**
     * Delegates at the effect root.
     */
    public static List<Template> addableAt(String path, JsonElement root, Trigger trigger) {
        return addableAt("", path, root, trigger);
    }

    public static String join(String schemaRoot, String path) {
        String node = path == null ? "" : path;
        if (schemaRoot != null && !schemaRoot.isEmpty()) {
            return node.isEmpty() ? schemaRoot : schemaRoot + PATH_SEPARATOR + node;
        }
        return node;
    }

    /**
     * Delegates with no caller context.
     */
    public static List<Template> addableAt(String schemaRoot, String path, JsonElement root, Trigger trigger) {
        return addableAt(schemaRoot, path, root, trigger, Context.NONE);
    }

    /** Caller context: allowed paths and an option selector inherited from outside the edited tree. */
    public record Context(List<String> allowed, String selector, String selectorValue, String scope) {
        /**
         * No allowed-path list and no inherited selector, with an empty scope; addableAt uses it
         * when no context is given and whenever it crosses a mount.
         */
        public static final Context NONE = new Context(null, null, null, "");

        /**
         * Returns a copy with only the allowed paths replaced.
         */
        public Context withAllowed(List<String> paths) {
            return new Context(paths, selector, selectorValue, scope);
        }

        /**
         * Returns a copy naming the option selector and value that govern the subtree; a null
         * scope is stored as "".
         */
        public Context withSource(String key, String value, String sourceScope) {
            return new Context(allowed, key, value, sourceScope == null ? "" : sourceScope);
        }
    }

    /**
     * Schema path of a field to the root whose templates apply inside it; filled by mount during
     * loading.
     */
    private static final Map<String, String> MOUNTS = new LinkedHashMap<>();
    /**
     * Caches OptionSources.mountOf per key; a key without a mount is stored as "", so repeated
     * misses skip the lookup.
     */
    private static final Map<String, String> OPTION_MOUNTS = new LinkedHashMap<>();

    /**
     * Result of following a mount: the root entered, the path left inside it, and the JSON
     * location in the outer tree where the mounted value sits.
     */
    private record Rebased(String schemaRoot, String path, String at) {}

    private static void mount(String schemaPath, String mountRoot) {
        MOUNTS.put(schemaPath, mountRoot);
    }

    private static String optionMount(String key) {
        return OPTION_MOUNTS.computeIfAbsent(key, missing -> {
            String found = OptionSources.mountOf(missing);
            return found == null ? "" : found;
        });
    }

    /**
     * Follows a path into the schema root mounted along it, returning that root, the path
     * left inside it and the JSON location of the mount; null when no mount is crossed.
     */
    private static Rebased rebased(String schemaRoot, String path) {
        // Tries each path prefix in turn, shortest first, until one is a mount. For example, at
        // root "@scaled_number", path "crit/on_crit/mechanics" first matches at "crit/on_crit",
        // giving root "", path "mechanics" and at "crit/on_crit".
        String[] parts = segmentsOf(path);
        int index = 0;
        while (index < parts.length) {
            String prefix = joined(parts, 0, index + 1);
            // The prefix is normalized before lookup, with keyed-map entries folded to "*" and
            // indices dropped, since mounts are registered on plain schema paths.
            String mounted = MOUNTS.get(join(schemaRoot, withoutIndex(keyedNormalized(schemaRoot, prefix))));
            // A segment directly under an "options" segment may be mounted by the option source
            // for its key.
            if (mounted == null && index > 0 && "options".equals(parts[index - 1])) {
                String option = optionMount(parts[index]);
                mounted = option.isEmpty() ? null : option;
            }
            if (mounted == null) {
                index++;
                continue;
            }
            // A list index right after the mount belongs to the mounted value, so it joins "at". A
            // path that ends at the mount itself is not rebased; the field is answered by its
            // parent's templates.
            int end = index + 1;
            if (end < parts.length && isIndex(parts[end])) {
                end++;
            } else if (end == parts.length) {
                return null;
            }
            String at = joined(parts, 0, end);
            String rest = joined(parts, end, parts.length);
            // Recurses so a mount inside a mounted root is followed too, chaining the JSON
            // locations with "/".
            Rebased inner = rebased(mounted, rest);
            return inner == null ? new Rebased(mounted, rest, at)
                    : new Rebased(inner.schemaRoot(), inner.path(), at + PATH_SEPARATOR + inner.at());
        }
        return null;
    }

    /**
     * Schema path of a keyed map to the selector whose values name its entries.
     */
    private static final Map<String, String> KEYED_MAPS = new LinkedHashMap<>();

    private static void keyedMap(String schemaPath, String selector) {
        KEYED_MAPS.put(schemaPath, selector);
    }

    /**
     * Drops one leading slash; an empty or null path yields no segments rather than one empty
     * segment.
     */
    private static String[] segmentsOf(String path) {
        String node = path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
        return node.isEmpty() ? new String[0] : node.split("/");
    }

    /** Replaces keyed-map entry names with the wildcard so they resolve to the shared entry templates. */
    private static String keyedNormalized(String schemaRoot, String path) {
        StringBuilder walked = new StringBuilder();
        StringBuilder normalized = new StringBuilder();
        for (String part : segmentsOf(path)) {
            String schemaPath = join(schemaRoot, withoutIndex(walked.toString()));
            String shown = KEYED_MAPS.containsKey(schemaPath) && !isIndex(part) ? MAP_ENTRY : part;
            if (!walked.isEmpty()) {
                walked.append("/");
                normalized.append("/");
            }
            walked.append(part);
            normalized.append(shown);
        }
        return normalized.toString();
    }

    /**
     * A keyed-map entry found on a path: the map's selector, the entry's name, the path below the
     * entry and the segment naming the map.
     */
    private record KeyedEntry(String selector, String value, String rest, String mapKey) {}

    /** The first keyed-map entry along a path: its selector, entry name, the path below it and the map's key. */
    private static KeyedEntry keyedEntryOf(String schemaRoot, String path) {
        // Stops at the first keyed map crossed. At root "@summon_profile",
        // "tuning/fireball/damage" gives selector "ability", value "fireball", rest "damage" and
        // map key "tuning". Index segments never count as entry names.
        String[] parts = segmentsOf(path);
        StringBuilder walked = new StringBuilder();
        for (int index = 0; index < parts.length; index++) {
            String selector = KEYED_MAPS.get(join(schemaRoot, withoutIndex(walked.toString())));
            if (selector != null && !isIndex(parts[index])) {
                StringBuilder rest = new StringBuilder();
                for (int after = index + 1; after < parts.length; after++) {
                    if (!rest.isEmpty()) {
                        rest.append("/");
                    }
                    rest.append(parts[after]);
                }
                return new KeyedEntry(selector, parts[index], rest.toString(), index == 0 ? "" : parts[index - 1]);
            }
            if (!walked.isEmpty()) {
                walked.append("/");
            }
            walked.append(parts[index]);
        }
        return null;
    }

    /**
     * The selector name and value that choose option-dependent templates; NONE carries nulls for
     * both.
     */
    private record OptionSource(String selector, String value) {
        private static final OptionSource NONE = new OptionSource(null, null);
    }

    /**
     * Where an option selector governs a path: the source, the segment just below the object that
     * holds it, and the path below that segment.
     */
    private record Anchor(OptionSource source, String scope, String rest) {}

    /**
     * Math.max keeps a reversed range from throwing, so joined(parts, 3, 2) gives "".
     */
    private static String joined(String[] parts, int from, int to) {
        return String.join("/", Arrays.copyOfRange(parts, from, Math.max(from, to)));
    }

    /** The nearest option selector governing a path, from a keyed map, the JSON tree or the context. */
    private static Anchor anchorAt(String schemaRoot, String path, JsonElement root, Context context) {
        // A keyed-map entry on the path wins first: its map key becomes the scope and the path
        // below the entry the rest.
        KeyedEntry entry = keyedEntryOf(schemaRoot, path);
        if (entry != null) {
            return new Anchor(new OptionSource(entry.selector(), entry.value()), entry.mapKey(), entry.rest());
        }
        String[] parts = segmentsOf(path);
        // Otherwise walks from the node itself up to the root. The first object holding any
        // selector with a primitive value wins. If the object at "a/0" holds it and the path is
        // "a/0/tuning/fx", the scope is "tuning" and the rest "fx"; found at the node itself, both
        // are empty.
        for (int depth = parts.length; depth >= 0; depth--) {
            JsonElement node = JsonTreeModel.resolve(root, joined(parts, 0, depth));
            if (node != null && node.isJsonObject()) {
                for (String selector : OptionSources.selectors()) {
                    JsonElement value = node.getAsJsonObject().get(selector);
                    if (value != null && value.isJsonPrimitive()) {
                        OptionSource source = new OptionSource(selector, value.getAsString());
                        return depth == parts.length ? new Anchor(source, "", "")
                                : new Anchor(source, parts[depth], joined(parts, depth + 1, parts.length));
                    }
                }
            }
        }
        // Falls back to the caller's context, or to null when the context names no selector, which
        // leaves the templates unfiltered by options.
        Context resolved = context == null ? Context.NONE : context;
        return resolved.selector() == null ? null
                : new Anchor(new OptionSource(resolved.selector(), resolved.selectorValue()), resolved.scope(),
                        joined(parts, 0, parts.length));
    }

    /**
     * Offers, at a keyed map, each selector value not yet used as a key, seeded from the option
     * source or as an empty object. Null means the path is no keyed map, the node is missing or
     * the path is empty, and addableAt then falls through to the template lookup.
     */
    private static List<Template> keyedMapEntries(String schemaRoot, String path, JsonObject object) {
        String[] parts = segmentsOf(path);
        String selector = KEYED_MAPS.get(join(schemaRoot, withoutIndex(keyedNormalized(schemaRoot, path))));
        if (selector == null || object == null || parts.length == 0) {
            return null;
        }
        String mapKey = parts[parts.length - 1];
        List<Template> entries = new ArrayList<>();
        for (String value : OptionSources.values(selector)) {
            if (object.has(value)) {
                continue;
            }
            JsonElement made = OptionSources.template(selector, value, "", mapKey);
            entries.add(new Template(value, made == null ? new JsonObject() : made));
        }
        return entries;
    }

    /**
     * Finds the source for an options box: the owner is the path without its last "options"
     * segment. Unlike anchorAt, a keyed entry counts only when the owner is the entry itself, and
     * the final fallback returns the context values even when they are null.
     */
    private static OptionSource optionSourceAt(String schemaRoot, String optionsPath, JsonElement root, Context context) {
        String[] parts = segmentsOf(optionsPath);
        if (parts.length == 0 || !"options".equals(parts[parts.length - 1])) {
            return OptionSource.NONE;
        }
        String ownerPath = String.join("/", Arrays.copyOf(parts, parts.length - 1));
        KeyedEntry entry = keyedEntryOf(schemaRoot, ownerPath);
        if (entry != null && entry.rest().isEmpty()) {
            return new OptionSource(entry.selector(), entry.value());
        }
        String[] owner = segmentsOf(ownerPath);
        for (int depth = owner.length; depth >= 0; depth--) {
            JsonElement node = JsonTreeModel.resolve(root, String.join("/", Arrays.copyOf(owner, depth)));
            if (node != null && node.isJsonObject()) {
                for (String selector : OptionSources.selectors()) {
                    JsonElement value = node.getAsJsonObject().get(selector);
                    if (value != null && value.isJsonPrimitive()) {
                        return new OptionSource(selector, value.getAsString());
                    }
                }
            }
        }
        Context resolved = context == null ? Context.NONE : context;
        return new OptionSource(resolved.selector(), resolved.selectorValue());
    }

    /**
     * The option fields the source allows for this options box, as OptionSources defines them.
     */
    public static List<OptionField> optionFieldsAt(String schemaRoot, String optionsPath, JsonElement root,
            Context context) {
        OptionSource source = optionSourceAt(schemaRoot, optionsPath, root, context);
        return OptionSources.fieldsFor(source.selector(), source.value());
    }

    /**
     * The prefilled options object for this box; addableAt skips offering "options" when it is
     * empty.
     */
    public static JsonObject optionsPrefilledAt(String schemaRoot, String optionsPath, JsonElement root,
            Context context) {
        OptionSource source = optionSourceAt(schemaRoot, optionsPath, root, context);
        return OptionSources.prefilled(source.selector(), source.value());
    }

    /**
     * Delegates to OptionSources, so allowed-path rules are defined there.
     */
    public static boolean permitted(List<String> allowed, String path) {
        return OptionSources.permitted(allowed, path);
    }

    /** The fields that can still be added at a path of the edited tree, filtered by context and trigger. */
    public static List<Template> addableAt(String schemaRoot, String path, JsonElement root, Trigger trigger,
            Context context) {
        // The steps run in order. A mount is followed first; then an options box, a keyed map or
        // the template lists answer, and the filters apply only to the template lists.
        ensureLoaded();
        Rebased mountedAt = rebased(schemaRoot, path);
        if (mountedAt != null) {
            // Inside a mount the JSON root becomes the mounted value and the context resets to
            // NONE, so outer allowed paths and selectors do not carry in.
            return addableAt(mountedAt.schemaRoot(), mountedAt.path(), JsonTreeModel.resolve(root, mountedAt.at()),
                    trigger, Context.NONE);
        }
        Context resolved = context == null ? Context.NONE : context;
        List<String> allowed = resolved.allowed();
        JsonElement node = JsonTreeModel.resolve(root, path == null ? "" : path);
        // A missing or non-object node leaves object null, which turns off the already-present
        // check and the exclusivity check below.
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : null;
        String[] parts = segmentsOf(path);
        // An options box lists the fields of its option source, minus keys already written, each
        // as a fresh copy of the field's sample.
        if (parts.length > 0 && "options".equals(parts[parts.length - 1])) {
            List<Template> fields = new ArrayList<>();
            for (OptionField field : optionFieldsAt(schemaRoot, path, root, resolved)) {
                if (object != null && object.has(field.key())) {
                    continue;
                }
                fields.add(new Template(field.key(), field.sample().deepCopy()));
            }
            return fields;
        }
        List<Template> mapEntries = keyedMapEntries(schemaRoot, path, object);
        if (mapEntries != null) {
            return mapEntries;
        }
        List<Template> candidates = TEMPLATES.get(join(schemaRoot, path));
        if (candidates == null) {
            candidates = TEMPLATES.get(join(schemaRoot, withoutIndex(keyedNormalized(schemaRoot, path))));
        }
        if (candidates == null) {
            return List.of();
        }
        Anchor anchor = anchorAt(schemaRoot, path, root, resolved);
        // When an anchor exists, the option source may further restrict which keys are allowed
        // below it, checked against the path relative to the anchor.
        List<String> chosenAllowed = anchor == null ? null
                : OptionSources.allowed(anchor.source().selector(), anchor.source().value(), anchor.scope());
        ScriptedAbility.ActionType action = actionTypeAt(schemaRoot, path, object);
        List<Template> result = new ArrayList<>();
        for (Template template : candidates) {
            // Keys already present are skipped, and inside a scripted action only keys the action
            // type reads remain.
            if (object != null && object.has(template.key()) || action != null && !action.reads(template.key())) {
                continue;
            }
            String nodePath = path != null && !path.isEmpty() ? path + PATH_SEPARATOR + template.key() : template.key();
            if (!permitted(allowed, nodePath) || chosenAllowed != null && !permitted(chosenAllowed,
                    anchor.rest().isEmpty() ? template.key() : anchor.rest() + PATH_SEPARATOR + template.key())) {
                continue;
            }
            // At the anchor's own level, the option source may supply a different seed for the
            // key, which replaces the template value.
            if (anchor != null && anchor.rest().isEmpty()) {
                JsonElement chosen = OptionSources.template(anchor.source().selector(), anchor.source().value(),
                        anchor.scope(), template.key());
                if (chosen != null) {
                    template = new Template(template.key(), chosen);
                }
            }
            // An options field takes its prefilled object as the seed and is dropped when that
            // object is empty.
            if ("options".equals(template.key())) {
                JsonObject prefilled = optionsPrefilledAt(schemaRoot, nodePath, root, resolved);
                if (prefilled.isEmpty()) {
                    continue;
                }
                template = new Template(template.key(), prefilled);
            }
            // Last come the trigger filter and the exclusive groups, so a key offered after all
            // earlier checks can still be hidden by a sibling already set.
            if (!allows(template.key(), trigger) || blockedByExclusive(template.key(), object)) {
                continue;
            }
            result.add(template);
        }
        return result;
    }

    /**
     * Applies only at the summon ability root, when the last path segment is "action" and the node
     * holds a primitive "type". For example "steps/0/action" with type "beam" returns
     * byName("beam"); every other case returns null, and null removes the filter.
     */
    public static ScriptedAbility.ActionType actionTypeAt(String schemaRoot, String path, JsonObject node) {
        if (ROOT_SUMMON_ABILITY.equals(schemaRoot) && path != null && node != null
                && KEY_ACTION.equals(path.substring(path.lastIndexOf("/") + 1)) && node.has("type")) {
            JsonElement type = node.get("type");
            return type.isJsonPrimitive() ? ScriptedAbility.ActionType.byName(type.getAsString()) : null;
        }
        return null;
    }

    /** Groups of keys of which an object may hold only one. */
    private static final List<List<String>> EXCLUSIVE = List.of(List.of("on_miss", "on_kill", "on_summon_hit",
            "on_swing", "on_player_hit", "on_projectile_hit", "on_summon_spawn", "on_summon_death", "on_summon_kill"),
            List.of("slot_index", "slots", "slot_band", "last_slot"), List.of("style_id", "affix_id"),
            List.of("any_of", "all_of"));
    /** Keys tied to a swing slot, unavailable once on_projectile_hit is present. */
    private static final List<String> SLOT_BOUND = List.of("slot_index", "slots", "slot_band", "last_slot", "hitbox",
            "every_nth_swing");

    /**
     * With on_projectile_hit present, every slot-bound key is hidden. Otherwise a key is hidden
     * when another member of one of its groups is present; for example, an object holding on_kill
     * hides on_miss and on_swing.
     */
    private static boolean blockedByExclusive(String key, JsonObject object) {
        if (object == null) {
            return false;
        }
        if (object.has("on_projectile_hit") && SLOT_BOUND.contains(key)) {
            return true;
        }
        for (List<String> group : EXCLUSIVE) {
            if (!group.contains(key)) {
                continue;
            }
            for (String sibling : group) {
                if (!sibling.equals(key) && object.has(sibling)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or ANY request allows every key; otherwise a key passes when it has no requirement,
     * requires ANY, or requires exactly the requested trigger.
     */
    private static boolean allows(String key, Trigger trigger) {
        if (trigger == null || trigger == Trigger.ANY) {
            return true;
        }
        Trigger required = TRIGGERS.get(key);
        return required == null || required == Trigger.ANY || required == trigger;
    }

    /** Drops list-index segments from a path. */
    private static String withoutIndex(String path) {
        // Removes index segments and empty segments: "profiles/0/entity" becomes
        // "profiles/entity", and "/a//b" becomes "a/b".
        if (path == null || path.isEmpty()) {
            return "";
        }
        StringBuilder kept = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty() && !isIndex(part)) {
                if (!kept.isEmpty()) {
                    kept.append('/');
                }
                kept.append(part);
            }
        }
        return kept.toString();
    }

    /**
     * A segment counts as an index when it starts with "[" or consists only of digits: "0", "12"
     * and "[3]" qualify, while "a1" and "" do not.
     */
    static boolean isIndex(String part) {
        if (part == null || part.isEmpty()) {
            return false;
        }
        if (part.charAt(0) == '[') {
            return true;
        }
        for (int i = 0; i < part.length(); i++) {
            if (!Character.isDigit(part.charAt(i))) {
                return false;
            }
        }
        return !part.isEmpty();
    }

    /** A copy of the first entry of a list field's template, or null when the field is not a list. */
    public static JsonElement elementFor(String schemaRoot, String path) {
        // Returns a copy of the merged first element of a list seed, so a new list entry starts
        // with the element's filled fields; object and primitive seeds give null.
        Template template = templateAt(schemaRoot, path);
        if (template == null) {
            return null;
        }
        JsonElement value = template.value();
        if (value != null && value.isJsonArray() && !value.getAsJsonArray().isEmpty()) {
            return value.getAsJsonArray().get(0).deepCopy();
        }
        return null;
    }

    /**
     * True when templateAt finds a template for the exact field named by the path.
     */
    public static boolean knowsField(String schemaRoot, String path) {
        return templateAt(schemaRoot, path) != null;
    }

    /**
     * Splits off the last segment as the key and looks it up among the parent's templates. Outside
     * a mount the parent path is used as given, so callers pass index-free paths. Inside a mount
     * the inner path is normalized first, and a path ending on the mounted element itself, such as
     * "…/profiles/0", gives null.
     */
    private static Template templateAt(String schemaRoot, String path) {
        ensureLoaded();
        if (path == null || path.isEmpty()) {
            return null;
        }
        Rebased mountedAt = rebased(schemaRoot, path);
        if (mountedAt != null) {
            return mountedAt.path().isEmpty() ? null
                    : templateAt(mountedAt.schemaRoot(),
                            withoutIndex(keyedNormalized(mountedAt.schemaRoot(), mountedAt.path())));
        }
        int slash = path.lastIndexOf('/');
        String parent = slash < 0 ? "" : path.substring(0, slash);
        String key = slash < 0 ? path : path.substring(slash + 1);
        List<Template> candidates = TEMPLATES.get(join(schemaRoot, parent));
        if (candidates == null) {
            return null;
        }
        for (Template template : candidates) {
            if (template.key().equals(key)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Queries the effect root.
     */
    public static boolean hasTemplates(String path) {
        return hasTemplates("", path);
    }

    /**
     * True when the exact path or its index-stripped form has templates, or its normalized form is
     * a keyed map, whose entries the menu offers from option sources instead of templates. Paths
     * inside a mount are checked against the mounted root.
     */
    public static boolean hasTemplates(String schemaRoot, String path) {
        ensureLoaded();
        Rebased mountedAt = rebased(schemaRoot, path);
        if (mountedAt != null) {
            return hasTemplates(mountedAt.schemaRoot(), mountedAt.path());
        }
        return TEMPLATES.containsKey(join(schemaRoot, path))
                || TEMPLATES.containsKey(join(schemaRoot, withoutIndex(path)))
                || KEYED_MAPS.containsKey(join(schemaRoot, withoutIndex(keyedNormalized(schemaRoot, path))));
    }
}
