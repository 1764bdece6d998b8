package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.effect.EffectLookup;

/**
 * Runtime lookups for the {@link SummonProfile}s of the items worn / held by an entity.
 *
 * <p>A scan walks the wearer's worn equipment, each equipment's {@code effects} map (entries collected,
 * since several may carry profiles), and each effect's optional {@code summon_profile}, gating each
 * effect via {@link EquipmentRuntime#liveAtRest}. Resolution is memoized on the game tick (one
 * resolution per wearer per tick).
 */
public final class SummonProfiles {
    private SummonProfiles() {}

    /** A live profile with the {@code key} identifying it: the owning copy's owner key plus the effect
     *  name, so two live instances of one equipment stay separate. */
    public record Sourced(EquipmentDefinition definition, int copy, String effectKey, SummonProfile profile) {
        public String key() {
            // Owner key plus effect name, so two live copies of one equipment with the same effect
            // name still get distinct keys. forget() relies on this separator too.
            return EffectKeys.ownerOf(definition.id(), copy) + KEY_SEPARATOR + effectKey;
        }
    }

    private static final String KEY_SEPARATOR = "|";

    /** A resolution memoized for the game tick it was made on. */
    private record Cached(long tick, SummonProfile.Resolved resolved) {}
    /**
     * One entry per wearer, overwritten on the first lookup of each new tick. Only forget()
     * removes entries.
     */
    private static final Map<UUID, Cached> RESOLVED = new ConcurrentHashMap<>();
    /** Resolutions keyed by wearer uuid, profile key and entity id, memoized per tick. */
    private static final Map<String, Cached> RESOLVED_BY_KEY = new ConcurrentHashMap<>();
    /** Profiles not found among the live profiles, registered under an {@code inline:} key. */
    private static final Map<String, SummonProfile> INLINE = new ConcurrentHashMap<>();
    private static final String INLINE_PREFIX = "inline:";

    /** Drop the per-wearer profile caches. */
    public static void forget(UUID playerId) {
        RESOLVED.remove(playerId);
        // The prefix must match the cache key built in resolvedFor(player, key, entityId).
        // Changing either separator alone leaves stale entries behind.
        String prefix = playerId + KEY_SEPARATOR;
        RESOLVED_BY_KEY.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** {@code definition}'s {@code effects} entries live for {@code living}+{@code copy}.
     *  {@code living} null skips the live gate and keeps every entry. */
    private static List<Map.Entry<String, TriggeredEffect>> liveEffects(
            class_1309 living, EquipmentDefinition definition, int copy) {
        List<Map.Entry<String, TriggeredEffect>> live = new ArrayList<>();
        for (var named : definition.effects().entrySet()) {
            // A null living keeps every entry, so results for a stack with no wearer ignore the
            // live gate.
            if (living != null && !EquipmentRuntime.liveAtRest(living, definition, copy, named.getKey(), named.getValue())) continue;
            live.add(named);
        }
        return live;
    }

    /** Every live effect profile on {@code stack}, each tagged with its owning definition + effect
     *  key. Empty when the stack is empty or has no equipment definition. */
    public static List<Sourced> sourcedOf(class_1309 living, class_1799 stack) {
        List<Sourced> found = new ArrayList<>();
        if (stack == null || stack.method_7960()) return found;
        EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
        if (definition == null) return found;
        // Without a wearer, copy 0 is used.
        return sourcedOf(living, definition, living == null ? 0 : WornEquipment.copyOf(living, stack));
    }

    private static List<Sourced> sourcedOf(class_1309 living, EquipmentDefinition definition, int copy) {
        List<Sourced> found = new ArrayList<>();
        for (var entry : liveEffects(living, definition, copy)) {
            entry.getValue().effect().summonProfile().ifPresent(profile ->
                    found.add(new Sourced(definition, copy, entry.getKey(), profile)));
        }
        return found;
    }

    /** Every live effect {@code grant_abilities} field on {@code player}'s worn equipment. */
    public static List<AbilityGrant> liveGrants(class_1309 player) {
        List<AbilityGrant> found = new ArrayList<>();
        if (player == null) return found;
        for (var worn : WornEquipment.of(player)) {
            for (var entry : liveEffects(player, worn.definition(), worn.copy())) {
                entry.getValue().effect().grantAbilities().ifPresent(found::add);
            }
        }
        return found;
    }

    /** Every live effect's summon profile on {@code player}'s worn equipment, under stable keys. */
    public static List<Sourced> liveProfiles(class_1309 player) {
        List<Sourced> found = new ArrayList<>();
        if (player == null) return found;
        for (var worn : WornEquipment.of(player)) found.addAll(sourcedOf(player, worn.definition(), worn.copy()));
        return found;
    }

    /** {@code stack}'s first live effect profile, or {@code null}. */
    public static SummonProfile profileOf(class_1309 living, class_1799 stack) {
        List<Sourced> found = sourcedOf(living, stack);
        // "First" follows the iteration order of the definition's effects map.
        return found.isEmpty() ? null : found.getFirst().profile();
    }

    /** The first held-item profile — main then offhand. */
    public static SummonProfile heldProfileOf(class_1309 living) {
        if (living == null) return null;
        SummonProfile main = activeProfileOf(living, living.method_6047());
        return main != null ? main : activeProfileOf(living, living.method_6079());
    }

    /** A slot stack's profile only if it is among the wearer's worn items. */
    private static SummonProfile activeProfileOf(class_1309 living, class_1799 stack) {
        // A held stack counts only if WornItems includes it. Holding an item that is not counted
        // as worn yields no profile.
        return WornItems.includes(living, stack) ? profileOf(living, stack) : null;
    }

    /** The first worn-item profile, or {@code null}. */
    public static SummonProfile wornProfileOf(class_1309 living) {
        if (living == null) return null;
        for (class_1799 armor : WornItems.of(living)) {
            SummonProfile profile = profileOf(living, armor);
            if (profile != null) return profile;
        }
        return null;
    }

    /** The held-item profile, falling back to the first worn-item profile. */
    public static SummonProfile profileFor(class_1309 living) {
        SummonProfile held = heldProfileOf(living);
        return held != null ? held : wornProfileOf(living);
    }

    /** The first live profile whose entity is {@code entityId}, or {@code null}. */
    public static SummonProfile profileFor(class_1309 player, String entityId) {
        for (Sourced sourced : liveProfiles(player)) {
            // A profile with no entity never matches.
            if (sourced.profile().entity().map(id -> id.equals(entityId)).orElse(false)) return sourced.profile();
        }
        return null;
    }

    /** The first live profile that replaces summons, or {@code null}. */
    public static SummonProfile replacingProfileOf(class_1309 player) {
        for (Sourced sourced : liveProfiles(player)) {
            if (sourced.profile().replacesSummons()) return sourced.profile();
        }
        return null;
    }

    /** The live profile that replaces a {@code summonedId} summon, preferring one that names it
     *  explicitly in {@code replaced_summoned_entities}. {@code summonedId} null matches nothing. */
    public static SummonProfile replacementFor(class_1309 player, String summonedId) {
        SummonProfile blanket = null;
        for (Sourced sourced : liveProfiles(player)) {
            SummonProfile profile = sourced.profile();
            if (summonedId == null || !profile.replaces(summonedId)) continue;
            // A profile that lists its replaced entities explicitly wins at once. Otherwise the
            // first matching blanket profile is kept as the fallback.
            if (!profile.replacedSummonedEntities().isEmpty()) return profile;
            if (blanket == null) blanket = profile;
        }
        return blanket;
    }

    /** True while {@code player}'s gear replaces their summons. */
    public static boolean replacesSummons(class_1309 player) {
        return replacingProfileOf(player) != null;
    }

    public static final ProfileCondition.ConditionContext CONTEXT = new ProfileCondition.ConditionContext() {
        @Override public boolean hasEffect(class_1309 player, String effectId) {
            class_6880<class_1291> holder = EffectLookup.of(effectId);
            return holder != null && player.method_6059(holder);
        }
        @Override public boolean holding(class_1309 player, String itemId) { return SummonProfiles.holding(player, itemId); }
        @Override public boolean wearing(class_1309 player, String itemId) { return SummonProfiles.wearing(player, itemId); }
    };

    /** {@code player}'s resolved summon profile, fields already selected by the active conditions, or
     *  {@code null}. Resolved once per wearer per tick and memoized. */
    public static SummonProfile.Resolved resolvedFor(class_1309 player) {
        if (player == null) return null;
        long now = player.method_37908().method_8510();
        Cached cached = RESOLVED.get(player.method_5667());
        // A cached null is also a hit, so a wearer with no profile is not rescanned within the
        // same tick.
        if (cached != null && cached.tick() == now) return cached.resolved();
        SummonProfile profile = profileFor(player);
        // Conditions are evaluated through CONTEXT, so the result depends on the wearer's effects,
        // held and worn items at this tick.
        SummonProfile.Resolved fresh = profile == null ? null : profile.resolve(player, CONTEXT);
        RESOLVED.put(player.method_5667(), new Cached(now, fresh));
        return fresh;
    }

    /** The stable key of {@code profile}, matched by identity among {@code player}'s live profiles;
     *  otherwise the profile is registered under an inline key. */
    public static String keyOf(class_1309 player, SummonProfile profile) {
        if (player == null || profile == null) return null;
        for (Sourced sourced : liveProfiles(player)) {
            // Matching is by identity, not equals. An equal but distinct profile object falls
            // through to an inline key.
            if (sourced.profile() == profile) return sourced.key();
        }
        // Example: a hash code of 255 gives "inline:ff". A later profile with the same hash code
        // replaces the earlier one under that key.
        String inline = INLINE_PREFIX + Integer.toHexString(profile.hashCode());
        INLINE.put(inline, profile);
        return inline;
    }

    /** {@code player}'s resolved summon profile picked by {@code key} (inline or live), falling back
     *  to the profile for {@code entityId}, then to the replacing profile. Memoized per tick. */
    public static SummonProfile.Resolved resolvedFor(class_1309 player, String key, String entityId) {
        if (player == null) return null;
        // String concatenation turns a null key or entityId into "null", so a null key shares a
        // cache entry with the literal key "null".
        String cacheKey = player.method_5667() + "|" + key + "|" + entityId;
        long now = player.method_37908().method_8510();
        Cached cached = RESOLVED_BY_KEY.get(cacheKey);
        if (cached != null && cached.tick() == now) return cached.resolved();
        // Lookup order is inline key, then live key, then entity id, then any replacing profile.
        // The first non-null result wins.
        SummonProfile profile = key == null ? null : INLINE.get(key);
        if (profile == null && key != null) {
            for (Sourced sourced : liveProfiles(player)) if (sourced.key().equals(key)) { profile = sourced.profile(); break; }
        }
        if (profile == null && entityId != null) profile = profileFor(player, entityId);
        if (profile == null) profile = replacingProfileOf(player);
        SummonProfile.Resolved fresh = profile == null ? null : profile.resolve(player, CONTEXT);
        RESOLVED_BY_KEY.put(cacheKey, new Cached(now, fresh));
        return fresh;
    }

    public static boolean holding(class_1309 player, String itemId) {
        // Checks main hand then offhand, whether or not the stack counts as worn.
        return matches(player.method_6047(), itemId) || matches(player.method_6079(), itemId);
    }

    public static boolean wearing(class_1309 player, String itemId) {
        for (class_1799 armor : WornItems.of(player)) if (matches(armor, itemId)) return true;
        return false;
    }

    private static boolean matches(class_1799 stack, String itemId) {
        // A null, empty or blank input never matches.
        if (stack == null || stack.method_7960() || itemId == null || itemId.isBlank()) return false;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // The comparison is an exact match on the registry id's string form, so itemId must be
        // written in that same form.
        return id != null && id.toString().equals(itemId);
    }
}
