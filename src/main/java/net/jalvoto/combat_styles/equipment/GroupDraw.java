/*
 * Decides which effects in an equipment item's effect group are active by drawing a weighted
 * random subset and caching it per player, owner and group. A cached draw stands while its key is
 * unchanged. Per-cycle groups redraw when the combo cycle moves on; other groups redraw when the
 * opening time of their gating window or state edge changes. endPass and retainWorn discard draws
 * early. Where method_8608 is true nothing is rolled: holds reads MIRRORED, rebuilt from @draw
 * marks that marksFor builds on the other side, or the substitution choice for substituting
 * groups.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.affix.EffectChance;
import net.jalvoto.combat_styles.debug.CombatDebug;

public final class GroupDraw {

    private GroupDraw() {}

    private static final String SEPARATOR = "|";

    private static final int MARK_FIELDS = 3;

    /**
     * Pass id for per-cycle groups and for groups with no window or edge; such a draw matches on
     * pass until endPass or retainWorn removes it.
     */
    private static final long STANDING_PASS = 0L;

    /**
     * The drawn effects, plus the combo cycle and pass id they were drawn under; perCycle decides
     * which of the two is compared.
     */
    private record Drawn(Set<String> effects, int cycle, long pass) {}

    /**
     * Keyed uuid|owner|groupName.
     */
    private static final Map<String, Drawn> DRAWS = new ConcurrentHashMap<>();

    /**
     * Keyed owner|groupName, with no UUID; acceptMarks replaces it wholesale.
     */
    private static final Map<String, Set<String>> MIRRORED = new ConcurrentHashMap<>();

    public static void forget(UUID playerId) {
        DRAWS.keySet().removeIf(key -> key.startsWith(playerId + SEPARATOR));
    }

    public static void clear() {
        DRAWS.clear();
    }

    /**
     * Drops the player's draws whose owner part, the text before the first separator of the local
     * key, is not in wornIds.
     */
    public static void retainWorn(class_1309 player, Set<String> wornIds) {
        String prefix = player.method_5667() + SEPARATOR;

        DRAWS.keySet().removeIf(key -> key.startsWith(prefix)
                && !wornIds.contains(itemOf(key.substring(prefix.length()))));
    }

    private static String itemOf(String local) {
        int split = local.indexOf(SEPARATOR);
        return split < 0 ? local : local.substring(0, split);
    }

    public static boolean holds(class_1309 player, EquipmentDefinition definition, String effectKey) {
        return holds(player, definition, 0, effectKey);
    }

    /**
     * An effect outside any group, or in a group that nameOf can't find, always holds.
     */
    public static boolean holds(
            class_1309 player, EquipmentDefinition definition, int copy, String effectKey) {
        EffectGroup group = definition.groupOf(effectKey);
        if (group == null) return true;
        String name = nameOf(definition, group);
        if (name == null) return true;

        if (player.method_37908().method_8608()) {
            if (definition.groupSubstitutes(group)) {
                // Substituting groups hold only the chosen effect here; marksFor never sends them.
                return effectKey.equals(SubstitutionChoice.of(player, definition.id()));
            }

            Set<String> mirrored = MIRRORED.get(localKey(EffectKeys.ownerOf(definition.id(), copy), name));
            // With no mirrored entry for this owner and group, nothing in the group holds.
            return mirrored != null && mirrored.contains(effectKey);
        }

        return drawFor(player, definition, copy, group, name).contains(effectKey);
    }

    private static String localKey(String itemId, String name) {
        return itemId + SEPARATOR + name;
    }

    /**
     * Returns the cached draw while it still fits the current cycle or pass; otherwise it rolls
     * and caches a new one. Example: a per-cycle group drawn in cycle 4 is returned unchanged
     * through cycle 4 and rerolled on the first call in cycle 5.
     */
    private static Set<String> drawFor(
            class_1309 player, EquipmentDefinition definition, int copy, EffectGroup group, String name) {
        String owner = EffectKeys.ownerOf(definition.id(), copy);
        String key = player.method_5667() + SEPARATOR + localKey(owner, name);
        boolean perCycle = perCycle(definition, group);

        // While the item awaits a cycle, a per-cycle group holds nothing, and the cached draw is
        // left as it was.
        if (perCycle && EquipmentRuntime.awaitingCycle(player, definition.id())) {
            return Set.of();
        }
        int cycle = EquipmentRuntime.comboCycle(player);
        long pass = perCycle ? STANDING_PASS : passOf(player, definition, owner, group, name);

        Drawn cached = DRAWS.get(key);
        if (cached != null) {
            if (perCycle && cached.cycle() == cycle) return cached.effects();
            if (!perCycle && cached.pass() == pass) return cached.effects();
        }

        Set<String> drawn = roll(player, definition, group);
        DRAWS.put(key, new Drawn(drawn, cycle, pass));
        if (CombatDebug.enabled(player))
            CombatDebug.note(player, "groupdraw \u2014 " + owner + "#" + name + " drew " + drawn
                    + " of " + group.entries().size()
                    + (perCycle ? " held for combo cycle " + cycle : " held for pass " + pass));
        return drawn;
    }

    public static boolean perCycle(EquipmentDefinition definition, EffectGroup group) {
        return definition.groupSubstitutes(group) && !group.armsOnSwing();
    }

    /**
     * Uses the opening time of whatever gates the group, so a new window or state edge gives a new
     * pass id and forces a redraw. While no window is open, windowOpenedAt returns NOT_OPEN and
     * the draw made then stays until one opens.
     */
    private static long passOf(
            class_1309 player, EquipmentDefinition definition, String owner, EffectGroup group, String name) {
        if (group.trigger().arms(group.cooldown())
                || definition.groupArmsOnSwing(group)) {
            return Gates.windowOpenedAt(player, GateScope.GROUP, owner, name);
        }

        if (StateEdges.tracked(definition, group)) {
            String edge = StateEdges.groupKey(name);
            return group.cooldown().holdWhileActive()
                    ? StateEdges.liveSince(player, owner, edge)
                    : Gates.windowOpenedAt(player, GateScope.HELD, owner, edge);
        }

        return STANDING_PASS;
    }

    public static void endPass(class_1309 player, String itemId, String groupName) {
        if (player == null || itemId == null || groupName == null) return;
        DRAWS.remove(player.method_5667() + SEPARATOR + localKey(itemId, groupName));
    }

    public static void endPass(class_1309 player, String itemId) {
        if (player == null || itemId == null) return;
        String prefix = player.method_5667() + SEPARATOR;
        DRAWS.keySet().removeIf(key -> key.startsWith(prefix)
                && EffectKeys.ownedBy(itemOf(key.substring(prefix.length())), itemId));
    }

    /**
     * Returns empty when the group chance fails or the none chance succeeds. Only entries that are
     * in the definition's effects and have a positive share can be drawn. If picksFor asks for at
     * least that many, all of them are taken with no weighting.
     */
    private static Set<String> roll(
            class_1309 player, EquipmentDefinition definition, EffectGroup group) {
        if (!EffectChance.rolls(player, group.chance())
                || EffectChance.rolls(player, group.noneChance())) return new LinkedHashSet<>();

        List<String> alive = new ArrayList<>();
        for (EffectGroup.Entry entry : group.entries()) {
            String effect = entry.effect();
            if (definition.effects().containsKey(effect) && entry.share() > 0F) alive.add(effect);
        }

        int wanted = group.picksFor(alive.size(), player.method_59922().method_43057());
        if (wanted >= alive.size()) return new LinkedHashSet<>(alive);

        Set<String> drawn = new LinkedHashSet<>();
        List<String> pool = new ArrayList<>(alive);
        // Draws without replacement; the loop also stops if the pool runs out.
        for (int i = 0; i < wanted && !pool.isEmpty(); i++) {
            drawn.add(takeWeighted(player, pool, group));
        }
        return drawn;
    }

    /**
     * Removes and returns one effect with odds in proportion to its share. Example: shares 1 and 3
     * give a total of 4; a roll of 2 drops to 1, then to -2, so the second effect is taken. A zero
     * total takes the first; a roll that outlasts every share takes the last.
     */
    private static String takeWeighted(
            class_1309 player, List<String> pool, EffectGroup group) {
        float total = 0F;
        for (String effect : pool) total += shareOf(group, effect);
        if (total <= 0F) return pool.removeFirst();

        float roll = player.method_59922().method_43057() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= shareOf(group, pool.get(i));
            if (roll < 0F) return pool.remove(i);
        }
        return pool.removeLast();
    }

    /**
     * An effect with no entry counts as share 1.
     */
    private static float shareOf(EffectGroup group, String effect) {
        EffectGroup.Entry entry = group.entryFor(effect);
        return entry == null ? 1F : entry.share();
    }

    /**
     * Matches by identity, not equals, so only the group instance held by this definition is
     * found.
     */
    private static String nameOf(EquipmentDefinition definition, EffectGroup group) {
        for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
            if (named.getValue() == group) return named.getKey();
        }
        return null;
    }

    public static Set<String> marksFor(class_1309 player) {
        if (player == null || player.method_37908().method_8608()) return Set.of();

        Set<String> marks = new LinkedHashSet<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            EquipmentDefinition definition = worn.definition();
            for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
                EffectGroup group = named.getValue();

                if (definition.groupSubstitutes(group)) continue;
                String local = localKey(worn.owner(), named.getKey());
                Set<String> drawn = drawFor(player, definition, worn.copy(), group, named.getKey());

                // An empty draw is still sent so the client knows nothing is held.
                if (drawn.isEmpty()) {
                    marks.add("@draw:" + local + SEPARATOR);
                    continue;
                }
                for (String effect : drawn) marks.add("@draw:" + local + SEPARATOR + effect);
            }
        }
        return marks;
    }

    public static void acceptMarks(Set<String> marks) {
        MIRRORED.clear();
        for (String mark : marks) {
            String[] fields = mark.substring("@draw:".length())
                    .split(Pattern.quote(SEPARATOR), MARK_FIELDS);
            if (fields.length < MARK_FIELDS) continue;
            Set<String> drawn = MIRRORED.computeIfAbsent(
                    localKey(fields[0], fields[1]), ignored -> new HashSet<>());
            if (!fields[2].isEmpty()) drawn.add(fields[2]);
        }
    }

    public static void clearMirror() {
        MIRRORED.clear();
    }
}
