package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.equipment.EquipmentContext;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Tooltip helper naming the equipment whose slot-bound triggers affect a
 * style entry, checked per wielding stance through
 * {@link EquipmentRuntime#matching}.
 */
public final class EquipmentHints {

    /** Glyph that opens each gear line in the tooltip. */
    public static final String MARKER_EQUIPMENT = "◇";

    private static final String KEY_AFFECTED_BY = "screen.combat_styles.affected_by";
    private static final String KEY_STANCE_SINGLE = "screen.combat_styles.stance_single";
    private static final String KEY_STANCE_DUAL = "screen.combat_styles.stance_dual";
    private static final String KEY_STANCE_DUAL_MAIN = "screen.combat_styles.stance_dual_main";
    private static final String KEY_STANCE_DUAL_OFF = "screen.combat_styles.stance_dual_off";

    private static final String DEFAULT_NAMESPACE = "minecraft:";
    private static final char NAMESPACE_SEPARATOR = ':';

    /**
     * How the style is wielded. A move with conditions can be usable in one
     * stance and not in another, so gear is collected per stance.
     */
    private enum Stance {
        SINGLE,
        DUAL_MAIN,
        DUAL_OFF
    }

    private EquipmentHints() {}

    /**
     * Matches for a swing at the given usable position, keeping only
     * slot-bound triggers without an every-nth-swing interval.
     */
    private static List<EquipmentRuntime.Match> matchesFor(class_1657 player,
            StyleEntry entry, int index, int size) {
        // Missing player or entry, or an empty registry, yields no matches.
        if (player == null || entry == null || EquipmentRegistry.isEmpty()) return List.of();
        StylePage base = StyleRegistry.get(entry.styleId());
        EquipmentContext context = new EquipmentContext(player, entry,
                base == null ? null : base.attack(), index, size, 0);
        List<EquipmentRuntime.Match> found = new ArrayList<>();
        for (EquipmentRuntime.Match match : EquipmentRuntime.matching(player, context)) {
            // Interval triggers and triggers that apply to every swing are left out. Only triggers
            // that single out a swing are named.
            if (match.trigger().everyNthSwing().isEmpty() && boundToSlot(match)) {
                found.add(match);
            }
        }
        return found;
    }

    /** Adds an "affected by" section listing each matching gear piece and the stances it applies in. */
    public static void appendAffectingGear(class_1657 player, List<StyleEntry> entries, StyleEntry entry,
            int index, List<class_2561> lines) {
        // Insertion-ordered maps list gear in first-seen order, with stances in declaration order.
        Map<Stance, Map<String, EquipmentRuntime.Match>> byStance = new LinkedHashMap<>();
        Set<String> shown = new LinkedHashSet<>();
        for (Stance stance : Stance.values()) {
            Map<String, EquipmentRuntime.Match> found = new LinkedHashMap<>();
            collectGear(player, entries, entry, index, stance, found);
            byStance.put(stance, found);
            // Union of gear ids across stances; each piece appears once.
            shown.addAll(found.keySet());
        }
        // No header is added when no stance matched anything.
        if (shown.isEmpty()) return;
        lines.add(class_2561.method_43473());
        lines.add(class_2561.method_43471(KEY_AFFECTED_BY).method_27692(class_124.field_1065));
        for (String id : shown) {
            EquipmentRuntime.Match match = null;
            List<Stance> matched = new ArrayList<>();
            for (Stance stance : Stance.values()) {
                EquipmentRuntime.Match found = byStance.get(stance).get(id);
                if (found != null) {
                    matched.add(stance);
                    // The first stance's match supplies the name; all matches share this id.
                    if (match == null) match = found;
                }
            }
            class_5250 line = class_2561.method_43470(MARKER_EQUIPMENT + " ").method_27692(class_124.field_1063)
                    .method_10852(gearName(match).method_27692(class_124.field_1075));
            class_2561 gate = stanceLabel(matched);
            if (gate != null) {
                line.method_10852(class_2561.method_43470(" ").method_10852(gate).method_27692(class_124.field_1063));
            }
            lines.add(line);
        }
    }

    /** Whether any gear affects this entry in at least one stance. */
    public static boolean affectedInAnyStance(class_1657 player,
            List<StyleEntry> sequence, StyleEntry entry, int index) {
        for (Stance stance : Stance.values()) {
            Map<String, EquipmentRuntime.Match> matches = new LinkedHashMap<>();
            collectGear(player, sequence, entry, index, stance, matches);
            // Stops at the first stance with any match.
            if (!matches.isEmpty()) return true;
        }
        return false;
    }

    /** Gear matched for one stance, using the entry's position among the entries usable in it. */
    private static void collectGear(class_1657 player,
            List<StyleEntry> sequence, StyleEntry entry, int index, Stance stance,
            Map<String, EquipmentRuntime.Match> matches) {
        // Triggers are matched on the entry's position among entries usable in this stance, not
        // its raw index.
        int position = usablePosition(sequence, index, stance);
        if (position < 0) return;
        for (EquipmentRuntime.Match match : matchesFor(player, entry, position,
                usableTotal(sequence, stance))) {
            // The first match per gear id wins; further triggers from the same gear are dropped.
            matches.putIfAbsent(match.id(), match);
        }
    }

    /**
     * The stance qualifier for a gear line, or {@code null} when it applies in
     * every stance (or when both single and some dual stances match).
     */
    private static class_2561 stanceLabel(List<Stance> matched) {
        // No qualifier when the gear applies in all three stances or in none.
        if (matched.size() == Stance.values().length || matched.isEmpty()) return null;
        if (matched.size() == 1) {
            return switch (matched.getFirst()) {
                case SINGLE -> class_2561.method_43471(KEY_STANCE_SINGLE);
                case DUAL_MAIN -> class_2561.method_43471(KEY_STANCE_DUAL_MAIN);
                case DUAL_OFF -> class_2561.method_43471(KEY_STANCE_DUAL_OFF);
            };
        }
        // Both dual stances give the dual label. Single plus one dual stance gives no label.
        return matched.contains(Stance.SINGLE) ? null : class_2561.method_43471(KEY_STANCE_DUAL);
    }

    /** Whether the entry's resolved page allows it to be used in this stance; out-of-range indices are not. */
    private static boolean usableWhen(List<StyleEntry> sequence, int index, Stance stance) {
        // Both dual stances count as dual-wielding.
        boolean dualWielding = stance != Stance.SINGLE;
        if (index < 0 || index >= sequence.size()) return false;
        StyleEntry resolved = CustomStyles.resolve(sequence.get(index));
        StylePage page = StyleRegistry.get(resolved.styleId());
        // The attack override is applied before reading conditions, since it can replace them.
        if (page != null && resolved.attackOverride().isPresent()) {
            page = AttackOverrides.applyTo(page, resolved.attackOverride().get());
        }
        if (page != null && page.isConditional()) {
            // Every condition must hold; the first one that fails makes the entry unusable.
            for (WeaponAttributes.Condition condition : page.attack().conditions()) {
                if (condition == null) continue;
                switch (condition) {
                    // Allowed only in SINGLE.
                    case NOT_DUAL_WIELDING, NO_OFFHAND_ITEM -> {
                        if (dualWielding) return false;
                    }
                    case MAIN_HAND_ONLY -> {
                        // Allowed in SINGLE and DUAL_MAIN.
                        if (stance == Stance.DUAL_OFF) return false;
                    }
                    case DUAL_WIELDING_ANY, DUAL_WIELDING_SAME, DUAL_WIELDING_SAME_CATEGORY -> {
                        if (!dualWielding) return false;
                    }
                    case OFF_HAND_ONLY -> {
                        // Allowed only in DUAL_OFF.
                        if (stance != Stance.DUAL_OFF) return false;
                    }
                    // Other conditions do not depend on stance.
                    default -> {
                    }
                }
            }
        }
        return true;
    }

    private static int usableTotal(List<StyleEntry> sequence, Stance stance) {
        int count = 0;
        for (int i = 0; i < sequence.size(); i++) {
            if (usableWhen(sequence, i, stance)) count++;
        }
        return count;
    }

    /** The entry's position among the entries usable in this stance, or -1 when it is not usable. */
    private static int usablePosition(List<StyleEntry> sequence, int index, Stance stance) {
        // Counts usable entries before this one. For example, with four entries where entry 1 is
        // dual-only, entry 2 is at position 1 of 3 in SINGLE.
        if (!usableWhen(sequence, index, stance)) return -1;
        int position = 0;
        for (int i = 0; i < index; i++) {
            if (usableWhen(sequence, i, stance)) position++;
        }
        return position;
    }

    /**
     * Whether the trigger is tied to a particular slot, hitbox, style or
     * affix rather than applying to every swing.
     */
    private static boolean boundToSlot(EquipmentRuntime.Match match) {
        var t = match.trigger();
        return t.slotIndex().isPresent()
                || t.slots().isPresent()
                || t.slotBand().isPresent()
                || t.lastSlot().isPresent()
                || t.hitbox().isPresent()
                || t.styleId().isPresent()
                || t.affixId().isPresent()
                || t.requiresAffix().orElse(false);
    }

    private static class_5250 gearName(EquipmentRuntime.Match match) {
        String id = match.id();
        // For "sword" the lookup is "minecraft:sword" with path "sword"; for "mod:blade" the path
        // is "blade".
        int separator = id.indexOf(NAMESPACE_SEPARATOR);
        String path = separator >= 0 ? id.substring(separator + 1) : id;
        // A registered item shows its translated name; otherwise the prettified id path.
        class_1792 item = class_7923.field_41178.method_17966(
                class_2960.method_12829(separator >= 0 ? id : DEFAULT_NAMESPACE + path)).orElse(null);
        // Not a registered item, so the prettified path is shown.
        if (item == null) return class_2561.method_43470(StyleText.prettify(path));
        return class_2561.method_43471(item.method_7876());
    }
}
