package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.List;

import net.jalvoto.combat_styles.equipment.ComboCycle;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Where a swing sits in its combo cycle, with the styles swung before it in that cycle.
 */
public record SwingContext(
        int slotIndex,        // index of the swung entry; -1 when unknown
        int slotCount,        // length of the live cycle; 0 when unknown
        String previousStyleId,   // style of the swing before this one, wrapping around the cycle
        List<String> precedingStyleIds, // every style launched before this one in the cycle, oldest first
        String weaponCategory,  // null when unset
        int hitsLanded,       // hits landed so far; 0 until set
        boolean sameTarget,   // whether that hit count was accumulated on the same target
        int livePosition      // position of this swing in the live cycle; -1 when unknown
) {
    /**
     * UNKNOWN fails isKnown, isFirst and isLast, and has no preceding styles.
     */
    public static final SwingContext UNKNOWN = new SwingContext(-1, 0, null, List.of(), null, 0, false, -1);

    /**
     * The same context with {@code weaponCategory} set; the position fields stay as they are.
     */
    public SwingContext withWeaponCategory(String weaponCategory) {
        return new SwingContext(slotIndex, slotCount, previousStyleId, precedingStyleIds,
                weaponCategory, hitsLanded, sameTarget, livePosition);
    }

    /**
     * The same context with the hit count and whether it was accumulated on the same target.
     */
    public SwingContext withHistory(int hitsLanded, boolean sameTarget) {
        return new SwingContext(slotIndex, slotCount, previousStyleId, precedingStyleIds, weaponCategory,
                hitsLanded, sameTarget, livePosition);
    }

    /**
     * Weapon categories of the styles launched before this swing in the cycle, resolved through
     * {@code StyleRegistry}. Ids that no longer resolve are skipped.
     */
    public List<String> precedingCategories() {
        List<String> out = new ArrayList<>();
        for (String id : precedingStyleIds) {
            StylePage page = StyleRegistry.get(id);
            if (page != null) out.add(page.category());
        }
        return out;
    }

    /**
     * The context counts as known only with both a valid slot and a non-empty cycle.
     */
    public boolean isKnown() { return slotIndex >= 0 && slotCount > 0; }

    /** Opens the cycle. Undefined when unknown — check {@link #isKnown()} first. */
    public boolean isFirst() { return livePosition == 0; }

    /** Closes the cycle. Undefined when unknown — check {@link #isKnown()} first. */
    public boolean isLast()  { return slotCount > 0 && livePosition == slotCount - 1; }

    /**
     * Category of the style swung immediately before this one, or {@code null} when it does not resolve.
     */
    public String previousCategory() {
        StylePage prev = StyleRegistry.get(previousStyleId);
        return prev == null ? null : prev.category();
    }

    public static SwingContext of(List<StyleEntry> entries, int slot) {
        return of(entries, slot, null);
    }

    /** Context for swinging {@code slot} of {@code entries}, positioned within the live cycle of slot indices. */
    public static SwingContext of(List<StyleEntry> entries, int slot, int[] liveCycle) {
        // Empty entries or an out-of-range slot yield UNKNOWN instead of throwing.
        if (entries == null || entries.isEmpty() || slot < 0 || slot >= entries.size()) return UNKNOWN;
        // No live cycle (a caller that never learned one): the full cycle IS the live cycle.
        int[] cycle = liveCycle == null || liveCycle.length == 0 ? ComboCycle.all(entries.size()) : liveCycle;
        // pos is the slot's position within the cycle, not its index in entries.
        int pos = ComboCycle.positionOf(cycle, slot);
        // A slot outside the cycle has no position at all. Report the full cycle instead.
        if (pos == -1) {
            cycle = ComboCycle.all(entries.size());
            pos = slot;
        }

        // The cycle walked up to here: previousStyleId is the live swing immediately before this one,
        // precedingStyleIds the whole run.
        List<String> preceding = new ArrayList<>();
        // Cycle values index into entries, so a live cycle holding an out-of-range slot throws
        // here.
        for (int i = 0; i < pos; i++) preceding.add(entries.get(cycle[i]).styleId());

        // slotCount is the cycle's length, which can be shorter than entries. floorMod wraps the
        // previous swing, so at position 0 of a 4-long cycle the previous style is cycle[3]. In a
        // 1-long cycle the previous style is this swing's own.
        return new SwingContext(slot, cycle.length,
                entries.get(cycle[Math.floorMod(pos - 1, cycle.length)]).styleId(),
                List.copyOf(preceding),
                null, 0, false, pos);
    }
}
