/*
 * Decides which style sequence a stack presents to a holder, and reads and writes the per-stack
 * data behind that choice. sequenceOf first picks a base from the holder's moveset, the custom
 * sequence, or the rolled or default baseline. substitutedSequence then puts pending burst entries
 * or an active equipment substitution on top of that base. This happens only when the holder is
 * the current swing player or the local player. storeMoveset and store compare the effective
 * sequence before and after a write and fire SEQUENCE_CHANGED only when it differs. The class also
 * keeps the etched and locked flags and the per-style attack overrides, and gives base attributes
 * a synthetic fallback.
 */
package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.api.event.CombatStylesEvents;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.BurstSequence;
import net.jalvoto.combat_styles.equipment.ChargeMirror;
import net.jalvoto.combat_styles.equipment.ClientPass;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

public final class SequenceService {
    /**
     * This id marks each sequence built here from burst or substitute entries, which sets it apart
     * from a stored sequence.
     */
    public static final String SUBSTITUTED = "combat_styles:substituted";

    private SequenceService() {
    }

    public static StyleSequence sequenceOf(class_1799 stack) {
        // The holder is the current swing's id and may be null; then substitutedSequence returns
        // the base and a moveset lookup falls back to the baseline.
        return sequenceOf(stack, SwingHolder.currentId());
    }

    public static StyleSequence sequenceOf(class_1799 stack, UUID holder) {
        if (stack == null || stack.method_7960()) {
            return StyleSequence.EMPTY;
        }
        return substitutedSequence(stack, holder, baseSequenceOf(stack, holder));
    }

    // The holder's own stored moveset if there is one, else the custom sequence, else the baseline.
    private static StyleSequence baseSequenceOf(class_1799 stack, UUID holder) {
        var movesets = stack.method_57824(ModComponents.MOVESETS.get());
        if (movesets != null && !movesets.isEmpty()) {
            // Once any movesets exist, a holder without one falls back to the baseline, not to the
            // custom SEQUENCE; the custom sequence is read only when no movesets are stored.
            var live = holder == null ? null : movesets.get(holder);
            return live != null && !live.isEmpty()
                ? CustomStyles.resolve(live)
                : baselineOf(stack);
        }
        var custom = stack.method_57824(ModComponents.SEQUENCE.get());
        if (custom != null && !custom.isEmpty()) {
            return CustomStyles.resolve(custom);
        }
        return baselineOf(stack);
    }

    // The equipment's structured substitution first, then the single substitute style as a fallback.
    public static StyleSequence substituteSequenceOf(class_1799 stack) {
        final var player = SwingHolder.current() instanceof class_1657 p ? p : null;
        // Player is null unless the current swing holder is a class_1657; activeFor receives it
        // either way.
        var substituting = SubstitutionScope.activeFor(player, stack);
        if (substituting == null) return StyleSequence.EMPTY;
        var substitution = substituting.substitutingEffect(player).substitution().orElse(null);
        // Unlike sequenceOf, the substitute styles come back alone, with no base, burst or merge
        // mode applied.
        var ids = substitution != null && !substitution.isEmpty()
            ? substitution.styles()
            : substituting.substitutingEffect(player).substituteStyle().map(java.util.List::of).orElse(java.util.List.of());
        if (ids.isEmpty()) return StyleSequence.EMPTY;
        var entries = new ArrayList<StyleEntry>(ids.size());
        for (var id : ids) {
            var entry = tuned(entryFor(id), id, substitution);
            // Ids that entryFor rejects are skipped; if every id is rejected the result is EMPTY,
            // not an empty SUBSTITUTED sequence.
            if (entry != null) entries.add(entry);
        }
        return entries.isEmpty() ? StyleSequence.EMPTY : new StyleSequence(SUBSTITUTED, entries);
    }

    // Applies the substitution's attack tuning for this style id; the entry's other fields stay as they are.
    private static StyleEntry tuned(StyleEntry entry, String styleId, StyleSubstitution substitution) {
        if (entry == null || substitution == null || substitution.tuning().isEmpty()) return entry;
        // The tuning map is looked up by the raw id from the substitution list, not by a resolved
        // page id.
        var override = substitution.tuning().get(styleId);
        if (override == null) return entry;
        return new StyleEntry(entry.styleId(), entry.soundId(), entry.affixIds(), java.util.Optional.of(override),
            entry.name(), entry.nameKey(), entry.affixTuning(), entry.customStyleId());
    }

    // A substitute id names a custom style or a registered style page.
    public static StyleEntry entryFor(String id) {
        if (id == null || id.isBlank()) return null;
        var custom = CustomStyles.get(id);
        // A custom id counts only when its underlying style id is registered; failing that, the id
        // itself must be a registered page.
        boolean isCustom = custom != null && StyleRegistry.contains(custom.entry().styleId());
        if (!isCustom && !StyleRegistry.contains(id)) {
            CombatStyles.LOGGER.warn("Substitution references unknown style {}", id);
            return null;
        }
        return isCustom
            ? custom.asEntry()
            : new StyleEntry(id, Optional.empty(), List.of(), Optional.empty(),
            Optional.empty(), Optional.empty(), Map.of(), Optional.empty());
    }

    public static Map<UUID, StyleSequence> movesetsOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return Map.of();
        var movesets = stack.method_57824(ModComponents.MOVESETS.get());
        return movesets == null ? Map.of() : movesets;
    }

    // One moveset per bearer on the item; an empty or null sequence clears the bearer's own.
    public static void storeMoveset(class_1799 stack, UUID holder, StyleSequence sequence) {
        if (stack == null || stack.method_7960() || holder == null) return;
        // The effective sequence is read before any write so the change check below has something
        // to compare against.
        var before = sequenceOf(stack, holder);
        // The LinkedHashMap copy keeps iteration order, and put on an existing holder keeps that
        // holder's position. Example: with cap 2, storing C into {A, B} gives {A, B, C}, and the
        // walk below removes A, leaving {B, C}.
        var movesets = new LinkedHashMap<>(movesetsOf(stack));
        if (sequence == null || sequence.isEmpty()) movesets.remove(holder);
        else movesets.put(holder, sequence);
        int cap = CombatStylesConfig.get().maxMovesetsPerItem();
        // A cap of 0 or less means there is no limit.
        if (cap > 0 && movesets.size() > cap) {
            // Evict the oldest other bearers first, sparing the one just stored.
            var drop = movesets.keySet().iterator();
            while (movesets.size() > cap && drop.hasNext()) {
                var bearer = drop.next();
                if (!bearer.equals(holder)) drop.remove();
            }
        }
        // An empty map is removed, not stored, so isStyled's presence check on MOVESETS stays
        // false once every moveset is cleared.
        if (movesets.isEmpty()) stack.method_57381(ModComponents.MOVESETS.get());
        else stack.method_57379(ModComponents.MOVESETS.get(), movesets);
        // The effective sequence can be unchanged even though the map was written, so compare before announcing.
        var after = sequenceOf(stack, holder);
        if (!before.equals(after)) {
            CombatStylesEvents.SEQUENCE_CHANGED.forEach(cb -> cb.onSequenceChanged(stack, before, after));
        }
    }

    // The rolled sequence if there is one, else the stack's default, resolved through custom styles; empty for carriers.
    public static StyleSequence baselineOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return StyleSequence.EMPTY;
        // Carriers have no baseline here or in rawBaselineOf, whatever rolled data they hold.
        if (CarriedStyles.isCarrier(stack)) return StyleSequence.EMPTY;
        var rolled = stack.method_57824(ModComponents.ROLLED_SEQUENCE.get());
        if (rolled == null || rolled.isEmpty()) {
            return CustomStyles.resolve(DefaultStyles.forStack(stack));
        }
        return CustomStyles.resolve(rolled);
    }

    // As above but without resolving custom styles.
    public static StyleSequence rawBaselineOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return StyleSequence.EMPTY;
        if (CarriedStyles.isCarrier(stack)) return StyleSequence.EMPTY;
        var rolled = stack.method_57824(ModComponents.ROLLED_SEQUENCE.get());
        if (rolled == null || rolled.isEmpty()) {
            return DefaultStyles.forStack(stack);
        }
        return rolled;
    }

    public static StyleSequence rolledSequenceOf(class_1799 stack) {
        // Unlike the baseline readers, this has no carrier check and no default fallback, so it
        // returns only what was rolled onto the stack.
        if (stack == null || stack.method_7960()) return StyleSequence.EMPTY;
        var rolled = stack.method_57824(ModComponents.ROLLED_SEQUENCE.get());
        return rolled == null ? StyleSequence.EMPTY : rolled;
    }

    public static void storeRolled(class_1799 stack, StyleSequence sequence) {
        if (stack == null || stack.method_7960()) return;
        // A null or empty sequence removes the rolled component, which makes baselineOf fall back
        // to the stack's default.
        if (sequence != null && !sequence.isEmpty()) stack.method_57379(ModComponents.ROLLED_SEQUENCE.get(), sequence);
        else stack.method_57381(ModComponents.ROLLED_SEQUENCE.get());
    }

    // The item's custom sequence, apart from the rolled baseline; empty when none.
    public static StyleSequence customSequenceOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return StyleSequence.EMPTY;
        var custom = stack.method_57824(ModComponents.SEQUENCE.get());
        return custom == null ? StyleSequence.EMPTY : custom;
    }

    // Whether the item carries a rolled or custom sequence, or any stored movesets.
    public static boolean isStyled(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        return !rolledSequenceOf(stack).isEmpty()
            || !customSequenceOf(stack).isEmpty()
            || stack.method_57826(ModComponents.MOVESETS.get());
    }

    // Whether no custom sequence is set while the item has a baseline of its own.
    public static boolean usesDefault(class_1799 stack) {
        // Stored movesets don't count here; only the custom SEQUENCE and the baseline do.
        return customSequenceOf(stack).isEmpty() && !baselineOf(stack).isEmpty();
    }

    public static boolean isEtched(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        return Boolean.TRUE.equals(stack.method_57824(ModComponents.ETCHED.get()));
    }

    public static void setEtched(class_1799 stack, boolean etched) {
        if (stack == null || stack.method_7960()) return;
        if (etched) stack.method_57379(ModComponents.ETCHED.get(), Boolean.TRUE);
        else stack.method_57381(ModComponents.ETCHED.get());
    }

    // The stored lock flag, else the item's default.
    public static boolean isLocked(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        var stored = stack.method_57824(ModComponents.LOCKED.get());
        // A stored false overrides a locked-by-default item, because only a missing value defers
        // to DefaultStyles.
        return stored != null ? stored : DefaultStyles.isLockedByDefault(stack);
    }

    public static void setLocked(class_1799 stack, boolean locked) {
        if (stack == null || stack.method_7960()) return;
        // Unlike setEtched, false is written, not removed, so once called the default never
        // applies again.
        stack.method_57379(ModComponents.LOCKED.get(), locked);
    }

    public static boolean hasSequence(class_1799 stack) {
        // This goes through the current swing holder, so an active substitution or burst can make
        // it true even when the base is empty.
        return !sequenceOf(stack).isEmpty();
    }

    public static void store(class_1799 stack, StyleSequence sequence) {
        if (stack == null || stack.method_7960()) return;
        // Only the custom SEQUENCE is written; when the holder has a stored moveset the effective
        // sequence stays the same and no event fires.
        var before = sequenceOf(stack);
        if (sequence == null || sequence.isEmpty()) {
            stack.method_57381(ModComponents.SEQUENCE.get());
        } else {
            stack.method_57379(ModComponents.SEQUENCE.get(), sequence);
        }
        var after = sequenceOf(stack);
        if (!before.equals(after)) {
            CombatStylesEvents.SEQUENCE_CHANGED.forEach(cb -> cb.onSequenceChanged(stack, before, after));
        }
    }

    public static void clear(class_1799 stack) {
        // This clears only the custom sequence, leaving rolled data and movesets in place.
        store(stack, StyleSequence.EMPTY);
    }

    public static Map<String, AttackOverride> attackOverridesOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return Map.of();
        var overrides = stack.method_57824(ModComponents.ATTACK_OVERRIDES.get());
        return overrides == null ? Map.of() : overrides;
    }

    // Sets (or, when override is null, clears) one style's attack override on this item, keyed by style id.
    public static void setAttackOverride(class_1799 stack, String styleId, AttackOverride override) {
        if (stack == null || stack.method_7960() || styleId == null) return;
        // A mutable copy is edited and then stored through Map.copyOf; an emptied map removes the
        // component instead.
        var overrides = new LinkedHashMap<>(attackOverridesOf(stack));
        if (override == null) overrides.remove(styleId);
        else overrides.put(styleId, override);
        if (overrides.isEmpty()) stack.method_57381(ModComponents.ATTACK_OVERRIDES.get());
        else stack.method_57379(ModComponents.ATTACK_OVERRIDES.get(), Map.copyOf(overrides));
    }

    public static void clearAttackOverrides(class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        stack.method_57381(ModComponents.ATTACK_OVERRIDES.get());
    }

    // The registered attributes when they define attacks, else synthetic attributes for the stack.
    public static WeaponAttributes baseAttributes(class_1799 stack) {
        var raw = WeaponRegistryAccess.rawAttributesFor(stack);
        // hasAttacks needs a non-null attacks array with at least one entry; anything less falls
        // back to the synthetic attributes.
        if (hasAttacks(raw)) return raw;
        return SyntheticAttributes.forStack(stack, raw);
    }

    public static WeaponAttributes nativeAttributes(class_1799 stack) {
        var raw = WeaponRegistryAccess.rawAttributesFor(stack);
        // Unlike baseAttributes, this returns null rather than synthesizing attributes.
        return hasAttacks(raw) ? raw : null;
    }

    private static boolean hasAttacks(WeaponAttributes attributes) {
        return attributes != null && attributes.attacks() != null && attributes.attacks().length > 0;
    }

    public static boolean isSupported(class_1799 stack) {
        // Support therefore depends on the synthetic fallback yielding attacks when the registry
        // has none.
        return hasAttacks(baseAttributes(stack));
    }

    private static StyleSequence substitutedSequence(class_1799 stack, UUID holder, StyleSequence base) {
        final var current = SwingHolder.current() instanceof class_1657 p ? p : null;
        // When there is no current swing player, the local player stands in, but only if its id
        // matches the holder.
        final var player = current != null ? current : resolvePlayer(holder);

        // Substitution applies only to the matching player's own view; any other holder sees the
        // base unchanged.
        if (player == null || holder == null || !holder.equals(player.method_5667())) return base;

        // Remaining burst entries take precedence over any substitution and the base moveset.
        var burst = BurstSequence.remaining(player);
        if (!burst.isEmpty()) return new StyleSequence(SUBSTITUTED, burst);

        var substituting = SubstitutionScope.activeFor(player, stack);
        if (substituting == null) {
            // The debug note reports the suppression state from SubstitutionScope to explain why
            // nothing is active.
            if (CombatDebug.enabled(player)) CombatDebug.note(player, "substitution — none active (suppressed " + SubstitutionScope.suppressed() + ")");
            return base;
        }

        var substitution = substituting.substitutingEffect(player).substitution().orElse(null);
        var styles = substitution != null && !substitution.isEmpty()
            ? substitution.styles()
            : substituting.substitutingEffect(player).substituteStyle().map(java.util.List::of).orElse(java.util.List.of());

        // With neither structured styles nor a single substitute style, the base is returned as
        // is.
        if (styles.isEmpty()) return base;
        // Client-side trace of the substitute moveset.
        int from = 0;
        // The trace runs only when player.method_37908().method_8608() holds; from stays 0, so
        // every style is walked.
        if (player.method_37908().method_8608()) {
            ClientPass.trace(player, substituting.id(),
                "moveset from " + from + " of " + styles.size()
                + " (progress " + ClientPass.progress()
                + ", charged " + ChargeMirror.charged(substituting.id()) + ")");
        }
        var substitute = new ArrayList<StyleEntry>(styles.size());
        for (int i = from; i < styles.size(); i++) {
            var entry = tuned(entryFor(styles.get(i)), styles.get(i), substitution);
            if (entry != null) substitute.add(entry);
        }
        // If every substitute id is rejected, the base stays, whatever the mode.
        if (substitute.isEmpty()) return base;

        var baseEntries = base == null ? List.<StyleEntry>of() : base.entries();
        // A single substitute style (no structured substitution) falls to replace_all, and so does
        // any unrecognised mode string, through the default branch.
        final var mode = substitution == null ? "replace_all" : substitution.mode();
        var merged = switch (mode) {
            case "append" -> concat(baseEntries, substitute);
            case "prepend" -> concat(substitute, baseEntries);
            // replace_slot is reached only with a non-null substitution, since a null one was
            // mapped to replace_all above.
            case "replace_slot" -> replaceSlots(baseEntries, substitute, substitution);
            default -> replaceAll(player, substituting, baseEntries, substitute);
        };
        return merged.isEmpty() ? base : new StyleSequence(SUBSTITUTED, merged);
    }

    // Keeps the base swings ahead of the gate and puts the substitute after them.
    private static java.util.List<StyleEntry> replaceAll(class_1309 player, EquipmentDefinition substituting, java.util.List<StyleEntry> base, java.util.List<StyleEntry> substitute) {
        var substitution = substituting.substitutingEffect(player).substitution().orElse(null);
        // The gate counts how many leading base swings survive. Example: base of 4 with gate 2
        // gives base[0..1] plus the substitute; with appliesAfterSlot it becomes 3 and keeps
        // base[0..2].
        int gate = EquipmentRuntime.gatedSlotOf(player, substituting, base.size());
        if (substitution != null && substitution.appliesAfterSlot()) {

            // Applying after the gated slot keeps that slot's own swing as well.
            gate = Math.min(base.size(), gate + 1);
        }
        // A gate of 0 or less hands back the substitute list alone; a gate at or past the base
        // size keeps the whole base in front.
        if (gate <= 0) return substitute;
        if (gate >= base.size()) return concat(base, substitute);
        return concat(base.subList(0, gate), substitute);
    }

    // The base slot a displayed slot maps to under an active substitution that keeps original slots; -1 when there
    // is no such mapping.
    public static int originalSlotFor(class_1799 stack, UUID holder, int slot) {
        var substitution = activeSubstitutionOf(stack, holder);
        if (substitution == null || !substitution.keepsOriginalSlots()) {
            final var dbgPlayer = SwingHolder.current() instanceof class_1657 p ? p : null;

            if (CombatDebug.enabled(dbgPlayer)) CombatDebug.note(
                dbgPlayer,
                "slotmap — slot " + slot + " no mapping ("
                    + (substitution == null ? "no active substitution" : "mode " + substitution.mode()) + ")");
            return -1;
        }

        // The base size is taken before substitution, so slot mapping works against the unmerged
        // sequence.
        int base = baseSequenceOf(stack, holder).entries().size();
        final var dbgPlayer = SwingHolder.current() instanceof class_1657 p ? p : null;

        // Only a whole-sequence substitution leads with the gated base swings.
        int gate = substitution.replacesWholeSequence()
            ? EquipmentRuntime.gatedSlotOf(dbgPlayer, SubstitutionScope.candidateFor(dbgPlayer, stack), base)
            : 0;
        if (substitution.appliesAfterSlot()) gate = Math.min(base, gate + 1);
        int mapped = substitution.originalSlotOf(slot, base, gate);
        if (CombatDebug.enabled(dbgPlayer)) CombatDebug.note(dbgPlayer,
            "slotmap — slot " + slot + " -> " + mapped + " (mode " + substitution.mode()
                + " base " + base + " lead " + gate + " added " + substitution.styles().size() + ")");
        return mapped;
    }

    private static StyleSubstitution activeSubstitutionOf(class_1799 stack, UUID holder) {
        final var player = SwingHolder.current() instanceof class_1657 p ? p : null;
        // Only the current swing player is checked here; there is no local-player fallback as
        // there is in substitutedSequence, so without a swing this returns null.
        if (player == null || holder == null || !holder.equals(player.method_5667())) return null;
        var substituting = SubstitutionScope.candidateFor(player, stack);
        return substituting == null ? null
            : substituting.substitutingEffect(player).substitution().orElse(null);
    }

    private static java.util.List<StyleEntry> concat(java.util.List<StyleEntry> first, java.util.List<StyleEntry> second) {
        // A fresh list is built, so the result never aliases the inputs, including a subList view
        // of base.
        var merged = new ArrayList<StyleEntry>(first.size() + second.size());
        merged.addAll(first);
        merged.addAll(second);
        return merged;
    }

    private static java.util.List<StyleEntry> replaceSlots(java.util.List<StyleEntry> base, java.util.List<StyleEntry> substitute, StyleSubstitution substitution) {
        // An empty base has no slots to target, so the substitute list is used whole.
        if (base.isEmpty()) return substitute;
        var merged = new ArrayList<StyleEntry>(base);
        int used = 0;
        for (int slot = 0; slot < merged.size(); slot++) {
            if (!substitution.targets(slot, merged.size())) continue;
            // Each targeted slot takes the next substitute entry, and once those run out the last
            // one repeats. Example: substitute [X, Y] targeting slots 0, 2 and 3 of four gives X,
            // b1, Y, Y.
            merged.set(slot, substitute.get(Math.min(used, substitute.size() - 1)));
            used++;
        }
        return merged;
    }

    // The local player, when it is the given holder.
    private static class_1657 resolvePlayer(UUID uuid) {
        if (uuid == null) return null;
        var local = ClientHolder.localPlayer();
        return local != null && uuid.equals(local.method_5667()) ? local : null;
    }

    // The attributes' category, else the category assigned to the stack.
    public static String categoryOf(class_1799 stack) {
        var attributes = baseAttributes(stack);
        // A non-null attributes object decides the category even when that category is null; the
        // assigned category is read only when baseAttributes returns null.
        if (attributes != null) return attributes.category();
        return stack == null || stack.method_7960()
            ? null
            : WeaponCategories.assigned(stack).orElse(null);
    }
}
