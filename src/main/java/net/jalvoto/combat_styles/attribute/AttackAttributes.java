package net.jalvoto.combat_styles.attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.AttackOverride;

/**
 * Attaches an attack override's numeric {@code attributes} to an entity as temporary
 * attribute modifiers, and strips them again. Overrides are armed per attacker and slot,
 * then applied when an attack opens its scope and removed when it closes.
 */
public final class AttackAttributes {

    /** Path segment of every override-applied modifier id. */
    private static final String MODIFIER_PATH = "attack_attribute";

    /** Path segment of the modifier id injected by {@link #applyRatio}. */
    private static final String RATIO_PATH = "attack_ratio";

    /** Ratio at which no attack-damage modifier is injected. */
    private static final double NEUTRAL_RATIO = 1.0;

    /** Slot key for an arm that names no specific slot. */
    public static final int NO_SLOT = -1;

    /** The armed override, its damage ratio and the attacker's world time at {@link #arm}. */
    private record Armed(AttackOverride override, double ratio, long tick) {}

    /** Pending overrides keyed by attacker UUID and then by slot ({@link #NO_SLOT} when none). */
    private static final Map<UUID, Map<Integer, Armed>> PENDING = new ConcurrentHashMap<>();

    private AttackAttributes() {}

    public static List<Applied> apply(class_1309 entity, AttackOverride override) {
        // Scope 0 gives the bare ids, the same ones modifierIdFor(attributeId) returns.
        return apply(entity, override, 0);
    }

    /**
     * @param scope a per-open id baked into every modifier id, so nested attacks
     *              never share a modifier id (see openScope). Scope 0 uses the bare id.
     */
    public static List<Applied> apply(class_1309 entity, AttackOverride override, int scope) {
        // Returns an immutable empty list when there is nothing to apply; openScope copies the
        // result before adding to it.
        if (entity == null || override == null || override.attributes().isEmpty()) return List.of();
        List<Applied> applied = new ArrayList<>(override.attributes().size());
        for (var entry : override.attributes().entrySet()) {
            AttackAttribute bonus = entry.getValue();
            // A zero amount would only add a no-op modifier, so it is skipped and never recorded.
            if (bonus == null || bonus.amount() == 0.0) continue;
            class_1324 instance = instanceOf(entity, entry.getKey());
            if (instance == null) continue; // an attribute the entity doesn't carry - nothing to do
            class_2960 id = modifierIdFor(entry.getKey(), scope);
            // an identical id already applied is left alone rather than stacked
            if (instance.method_6199(id) != null) continue;
            instance.method_26835(new class_1322(id, bonus.amount(), bonus.operation()));
            // Only modifiers this call actually added are recorded, so remove never strips one
            // that was already present.
            applied.add(new Applied(instance, id));
        }
        return applied;
    }

    public static void arm(class_1309 entity, AttackOverride override) {
        arm(entity, override, NEUTRAL_RATIO);
    }

    public static void arm(class_1309 entity, AttackOverride override, double ratio) {
        arm(entity, override, ratio, NO_SLOT);
    }

    /** Records the override for the next hit under {@code slot}; nothing is armed when the
     *  override has no attributes and the ratio is neutral. */
    public static void arm(class_1309 entity, AttackOverride override, double ratio, int slot) {
        if (entity == null || override == null) return;
        // The tolerance makes float noise near 1.0 count as neutral, so no zero-sized damage
        // modifier is armed.
        boolean scales = Math.abs(ratio - NEUTRAL_RATIO) > 1.0e-6;
        if (override.attributes().isEmpty() && !scales) return;
        // One entry per attacker and slot; arming the same slot again replaces the earlier entry.
        PENDING.computeIfAbsent(entity.method_5667(), k -> new ConcurrentHashMap<>())
                .put(slot, new Armed(override, ratio, entity.method_37908().method_8510()));
    }

    public static void disarm(class_1309 entity) {
        disarm(entity, NO_SLOT);
    }

    /** Clears the pending override armed under {@code slot}. */
    public static void disarm(class_1309 entity, int slot) {
        if (entity == null) return;
        var slots = PENDING.get(entity.method_5667());
        if (slots == null) return;
        slots.remove(slot);
    }

    /** Per-attacker count of open scopes that applied something. */
    private static final Map<UUID, Integer> DEPTH = new ConcurrentHashMap<>();

    /** Opens an attack scope on the server: consumes the override armed for the slot
     *  reported by {@link PendingExtraHit#index()}, falling back to the slotless entry,
     *  and applies its attributes and damage ratio under a fresh scope id. */
    public static List<Applied> openScope(class_1309 entity) {
        // Client-side worlds never consume or apply anything; only the server does.
        if (entity == null || entity.method_37908().method_8608()) return List.of();
        var slots = PENDING.get(entity.method_5667());
        if (slots == null || slots.isEmpty()) return List.of();
        int slot = PendingExtraHit.index();
        // Removing consumes the entry, so a second openScope for the same hit finds nothing.
        Armed armed = slots.remove(slot);
        // An entry armed for the reported slot wins; the slotless entry is only a fallback.
        if (armed == null && slot != NO_SLOT) armed = slots.remove(NO_SLOT);
        if (armed == null) return List.of();
        AttackOverride override = armed.override();
        // merge returns the new depth, so the first open gets scope 1 and nested opens get 2, 3
        // and so on. openScope therefore always uses suffixed ids, never the bare scope-0 ids.
        int scope = DEPTH.merge(entity.method_5667(), 1, Integer::sum);
        // The outermost scope clears any leftover modifiers under its ids before applying.
        if (scope <= 1) clearStale(entity, override, scope);
        var applied = new ArrayList<>(apply(entity, override, scope));
        // The ratio modifier is added after the attributes, and it is added only when the ratio
        // isn't neutral.
        Applied scaled = applyRatio(entity, armed.ratio(), scope);
        if (scaled != null) applied.add(scaled);
        // A scope that applied nothing holds no ids, so its raise is undone here and closeScope,
        // handed the empty list, leaves the depth alone.
        if (applied.isEmpty()) DEPTH.computeIfPresent(entity.method_5667(), (id, depth) ->
                depth <= 1 ? null : depth - 1);
        return applied;
    }

    /** Adds a total-multiplying attack-damage modifier of {@code ratio - 1}, or nothing
     *  for a neutral ratio. */
    private static Applied applyRatio(class_1309 entity, double ratio, int scope) {
        // A neutral ratio returns null, so the caller records nothing to remove.
        if (Math.abs(ratio - NEUTRAL_RATIO) <= 1.0e-6) return null;
        class_1324 instance = entity.method_5996(class_5134.field_23721);
        if (instance == null) return null;
        // Scope 2 gives the path "attack_ratio.2", one id per nesting level.
        class_2960 id = CombatStyles.id(RATIO_PATH + "." + scope);
        // Any modifier already under this id is removed first, so re-adding replaces it instead of
        // colliding with it.
        instance.method_6200(id);
        // The amount is added as a total multiplier. Ratio 1.5 adds 0.5, so damage is scaled by
        // 1.5; ratio 0.8 adds -0.2, giving ×0.8.
        instance.method_26835(new class_1322(
                id, ratio - NEUTRAL_RATIO, class_1322.class_1323.field_6331));
        return new Applied(instance, id);
    }

    /** Removes any modifier still registered under this scope's ids for the override's attributes. */
    private static void clearStale(class_1309 entity, AttackOverride override, int scope) {
        // Only this override's attribute ids are cleared; applyRatio clears its own ratio id.
        for (String id : override.attributes().keySet()) {
            class_1324 instance = instanceOf(entity, id);
            if (instance != null) instance.method_6200(modifierIdFor(id, scope));
        }
    }

    /** Undo {@link #openScope}: remove the modifiers and, when there were any, step the depth
     *  counter down, dropping it after the last open scope closes. */
    public static void closeScope(class_1309 entity, List<Applied> applied) {
        // A null entity still has its modifiers removed but leaves the depth counter untouched.
        if (entity != null && entity.method_37908().method_8608()) return;
        remove(applied);
        // An empty list comes from an open that raised no depth, so it lowers none either.
        if (entity == null || applied.isEmpty()) return;
        // The entry is dropped at depth 1 so idle attackers hold no counter; closing with no open
        // scope changes nothing.
        DEPTH.computeIfPresent(entity.method_5667(), (id, depth) ->
                depth <= 1 ? null : depth - 1);
    }

    /** Drop every armed state and scope count for an attacker. */
    public static void forget(UUID playerId) {
        // Modifiers already applied are not touched here; only the pending arms and the depth
        // count go.
        PENDING.remove(playerId);
        DEPTH.remove(playerId);
    }

    /** Remove every modifier in {@code applied}. */
    public static void remove(List<Applied> applied) {
        // Removes by id, so each entry removes exactly what was added under that id.
        for (Applied entry : applied) entry.instance().method_6200(entry.id());
    }

    /** The live attribute instance for a namespaced id, or null when the id is malformed,
     *  unknown to the registry or not carried by the entity. */
    public static class_1324 instanceOf(class_1309 entity, String attributeId) {
        // A malformed string parses to null rather than throwing.
        class_2960 id = class_2960.method_12829(attributeId);
        if (id == null) return null;
        class_6880<class_1320> entry = class_7923.field_41190
                .method_40264(class_5321.method_29179(class_7924.field_41251, id)).orElse(null);
        return entry == null ? null : entity.method_5996(entry);
    }

    /** Modifier id for an attribute, with {@code ':'} and {@code '/'} replaced by {@code '.'}. */
    public static class_2960 modifierIdFor(String attributeId) {
        return modifierIdFor(attributeId, 0);
    }

    /** Per-scope id — scope 0 and below are bare; higher scopes get a {@code .scope} suffix. */
    public static class_2960 modifierIdFor(String attributeId, int scope) {
        // "minecraft:generic.attack_damage" becomes
        // "attack_attribute/minecraft.generic.attack_damage", and under scope 2 it gets the suffix
        // ".2".
        String path = MODIFIER_PATH + "/" + attributeId.replace(':', '.').replace('/', '.');
        if (scope <= 0) return CombatStyles.id(path);
        return CombatStyles.id(path + "." + scope);
    }

    /** A modifier that was actually added, paired with the instance and id needed to
     *  remove it later via {@link #remove}. */
    public record Applied(class_1324 instance, class_2960 id) {}
}
