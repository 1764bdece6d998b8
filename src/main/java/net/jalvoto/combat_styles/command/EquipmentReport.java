/*
 * Builds the feedback of the equipment report commands from the item registry and the equipment
 * definitions. overview sends one line per definition, sorted by id, pairing how many registry
 * items actually resolve to it with the sizes of its configured lists, then follows with the
 * player's worn items. detail walks the whole item registry once for a single definition, tests
 * each item against each of its sources separately, and collects matches into reason groups keyed
 * in first-seen order. The same walk counts items rejected by the definition's exclusions and
 * records items that EquipmentProviders resolves to a different definition. Long listings are cut
 * at MAX_LISTED names, followed by a count of the remainder.
 */
package net.jalvoto.combat_styles.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvoto.combat_styles.equipment.AccessoryCompat;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.WeaponMatch;
import net.jalvoto.combat_styles.equipment.WornItems;
import net.jalvoto.combat_styles.item.EquipmentItem;

/**
 * Builds the feedback lines of the equipment report commands. Pure registry traversal and
 * attribution; nothing mutates the world.
 *
 * <p>Attribution answers "why is this item in the set?". The reasons are grouped by source: the
 * item's own definition, the item list, each tag and each weapon category.
 */
public final class EquipmentReport {
    private static final String PREFIX = "command.combat_styles.equipment.";
    private static final String KEY_SUMMARY = PREFIX + "summary";
    private static final String KEY_ACCESSORY_YES = PREFIX + "accessory_yes";
    private static final String KEY_ACCESSORY_NO = PREFIX + "accessory_no";
    private static final String KEY_DEFINITION = PREFIX + "definition";
    private static final String KEY_WORN_HEADER = PREFIX + "worn_header";
    private static final String KEY_WORN_ENTRY = PREFIX + "worn_entry";
    private static final String KEY_WORN_NONE = PREFIX + "worn_none";
    private static final String KEY_NOTHING_WORN = PREFIX + "nothing_worn";
    private static final String KEY_STACK_OVERRIDE = PREFIX + "stack_override";
    private static final String KEY_SWING_COUNT = PREFIX + "swing_count";
    private static final String KEY_DETAIL_HINT = PREFIX + "detail_hint";
    private static final String KEY_UNKNOWN = PREFIX + "unknown";
    private static final String KEY_DETAIL_HEADER = PREFIX + "detail_header";
    private static final String KEY_SOURCES = PREFIX + "sources";
    private static final String KEY_EXCLUDES = PREFIX + "excludes";
    private static final String KEY_GROUP = PREFIX + "group";
    private static final String KEY_MORE = PREFIX + "more";
    private static final String KEY_REASON_OWN = PREFIX + "reason_own";
    private static final String KEY_REASON_LISTED = PREFIX + "reason_listed";
    private static final String KEY_REASON_TAG = PREFIX + "reason_tag";
    private static final String KEY_REASON_CATEGORY = PREFIX + "reason_category";
    private static final String KEY_SHADOWED = PREFIX + "shadowed";
    private static final String KEY_SHADOWED_ENTRY = PREFIX + "shadowed_entry";
    private static final String KEY_EXCLUDED = PREFIX + "excluded";
    private static final String KEY_NO_MATCHES = PREFIX + "no_matches";
    // Registry walks are long; cap what any one message carries. The count is always correct, the
    // tail just is not spelled out.
    private static final int MAX_LISTED = 32;
    private static final String SEPARATOR = ", ";
    /**
     * Stands in for an empty list in joined, so a message slot never shows an empty string.
     */
    private static final String NONE = "-";

    private EquipmentReport() {
    }

    /**
     * Returns the number of definitions, not of items or messages. With five definitions and
     * nothing worn, the result is still 5.
     */
    public static int overview(net.minecraft.class_2168 source, net.minecraft.class_3222 player) {
        List<EquipmentDefinition> definitions = sorted();
        // The accessory line only reports whether AccessoryCompat says it is loaded; it does not
        // change how any count below is computed.
        net.minecraft.class_2561 accessories = net.minecraft.class_2561.method_43471(
                AccessoryCompat.isLoaded() ? KEY_ACCESSORY_YES : KEY_ACCESSORY_NO);
        source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_SUMMARY,
                definitions.size(), accessories), false);
        // Computed once before the loop, so the registry is walked a single time rather than once
        // per definition.
        Map<String, Integer> resolved = resolvedCounts();
        for (EquipmentDefinition definition : definitions) {
            // The resolved count covers items whose winning definition is this one, while the next
            // three values are the sizes of its lists. A definition can therefore show 0 items
            // with non-empty lists, when every item it would match resolves elsewhere.
            int items = resolved.getOrDefault(definition.id(), 0);
            source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_DEFINITION,
                    net.minecraft.class_2561.method_43470(definition.id())
                            .method_27692(net.minecraft.class_124.field_1075),
                    items,
                    definition.items().size(),
                    definition.itemTags().size(),
                    definition.weaponCategories().size()), false);
        }
        source.method_9226(() -> net.minecraft.class_2561.method_43471(KEY_WORN_HEADER)
                .method_27692(net.minecraft.class_124.field_1065), false);
        List<net.minecraft.class_1799> worn = WornItems.of(player);
        // With nothing worn, this placeholder is the only line under the header, because the loop
        // below sends nothing.
        if (worn.isEmpty()) {
            source.method_9226(() -> net.minecraft.class_2561.method_43471(KEY_NOTHING_WORN), false);
        }
        for (net.minecraft.class_1799 stack : worn) {
            source.method_9226(() -> wornLine(stack), false);
        }
        int swings = EquipmentRuntime.swingCount(player);
        source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_SWING_COUNT, swings), false);
        source.method_9226(() -> net.minecraft.class_2561.method_43471(KEY_DETAIL_HINT)
                .method_27692(net.minecraft.class_124.field_1080), false);
        return definitions.size();
    }

    /**
     * Returns the number of registry items that the definition accepts. If the id is not in
     * EquipmentRegistry, it sends an error and returns 0.
     */
    public static int detail(net.minecraft.class_2168 source, String id) {
        EquipmentDefinition definition = EquipmentRegistry.get(id);
        if (definition == null) {
            source.method_9213(net.minecraft.class_2561.method_43469(KEY_UNKNOWN, id));
            return 0;
        }
        // Insertion order is kept, so groups print in the order their reasons first appeared
        // during the registry walk. Items inside a group keep registry order.
        Map<String, Group> groups = new LinkedHashMap<>();
        List<Shadow> shadowed = new ArrayList<>();
        int excluded = 0;
        int matched = 0;
        for (net.minecraft.class_1792 item : net.minecraft.class_7923.field_41178) {
            net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);
            // Stacks for which method_7960 is true are skipped here and in resolvedCounts, so they
            // never count as matched, excluded or resolved.
            if (stack.method_7960()) {
                continue;
            }
            // Own means the item is an EquipmentItem whose equipmentId is exactly this id.
            boolean own = item instanceof EquipmentItem equipmentItem
                    && id.equals(equipmentItem.equipmentId());
            boolean listed = WeaponMatch.listsItem(stack, definition.items());
            // Each tag is tested on its own, as the sole tag with no categories, so the report can
            // name every individual tag that matched. Categories are tested the same way, each as
            // the sole category with no tags.
            List<String> tags = definition.itemTags().stream()
                    .filter(entry -> WeaponMatch.matches(stack, List.of(), List.of(entry)))
                    .toList();
            List<String> categories = definition.weaponCategories().stream()
                    .filter(entry -> WeaponMatch.matches(stack, List.of(entry), List.of()))
                    .toList();
            // An item that no source selects is outside the set and appears nowhere in the report,
            // not even in the excluded count.
            if (!own && !listed && tags.isEmpty() && categories.isEmpty()) {
                continue;
            }
            // An item selected by some source but rejected by definition.matches counts as
            // excluded. Own items skip this test, so an item carrying this id is always reported
            // as matched.
            if (!own && !definition.matches(stack)) {
                excluded++;
                continue;
            }
            // matched rises once per item, but the item is added to every group whose reason
            // applies. An item that is listed and also in two tags lands in three groups, so group
            // sizes can sum to more than the header total.
            matched++;
            String itemId = net.minecraft.class_7923.field_41178.method_10221(item).toString();
            if (own) {
                add(groups, KEY_REASON_OWN, net.minecraft.class_2561.method_43471(KEY_REASON_OWN), itemId);
            }
            if (listed) {
                add(groups, KEY_REASON_LISTED, net.minecraft.class_2561.method_43471(KEY_REASON_LISTED), itemId);
            }
            for (String tag : tags) {
                // Each tag and each category gets its own group key by appending its name to the
                // reason key. The label carries the readable text.
                add(groups, KEY_REASON_TAG + tag,
                        net.minecraft.class_2561.method_43469(KEY_REASON_TAG, tagLabel(tag)), itemId);
            }
            for (String category : categories) {
                add(groups, KEY_REASON_CATEGORY + category,
                        net.minecraft.class_2561.method_43469(KEY_REASON_CATEGORY, category), itemId);
            }
            // The item belongs to this set but resolves to another definition. It is recorded
            // together with the winner's id. A null winner is not recorded.
            EquipmentDefinition winner = EquipmentProviders.definitionFor(stack);
            if (winner != null && !winner.id().equals(id)) {
                shadowed.add(new Shadow(itemId, winner.id()));
            }
        }
        // This is a final copy of matched, because the lambda cannot capture the loop-modified
        // counter.
        int total = matched;
        source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_DETAIL_HEADER,
                net.minecraft.class_2561.method_43470(id).method_27692(net.minecraft.class_124.field_1075),
                total), false);
        // Shows the configured sources, not the matches. Tag names go through tagLabel, and an
        // empty list shows as NONE.
        source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_SOURCES,
                joined(definition.items()),
                joined(definition.itemTags().stream().map(EquipmentReport::tagLabel).toList()),
                joined(definition.weaponCategories()))
                .method_27692(net.minecraft.class_124.field_1080), false);
        // The exclusion line is sent only if at least one of the three exclusion lists has
        // entries.
        if (!definition.excludedItems().isEmpty() || !definition.excludedTags().isEmpty()
                || !definition.excludedCategories().isEmpty()) {
            source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_EXCLUDES,
                    joined(definition.excludedItems()),
                    joined(definition.excludedTags().stream().map(EquipmentReport::tagLabel).toList()),
                    joined(definition.excludedCategories()))
                    .method_27692(net.minecraft.class_124.field_1080), false);
        }
        // No groups means no item matched, in which case the groups loop below sends nothing.
        if (groups.isEmpty()) {
            source.method_9226(() -> net.minecraft.class_2561.method_43471(KEY_NO_MATCHES)
                    .method_27692(net.minecraft.class_124.field_1061), false);
        }
        for (Group group : groups.values()) {
            source.method_9226(() -> groupLine(group), false);
        }
        // This is an effectively final copy of excluded, which the lambda below can capture.
        if (excluded > 0) {
            int dropped = excluded;
            source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_EXCLUDED, dropped)
                    .method_27692(net.minecraft.class_124.field_1080), false);
        }
        if (!shadowed.isEmpty()) {
            source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_SHADOWED, shadowed.size())
                    .method_27692(net.minecraft.class_124.field_1054), false);
            // Only the first MAX_LISTED shadowed items get their own line. With 40 shadowed items,
            // 32 lines are sent, then a more line saying 8. The header above still gives the full
            // 40.
            for (Shadow shadow : shadowed.subList(0, Math.min(MAX_LISTED, shadowed.size()))) {
                source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_SHADOWED_ENTRY,
                        shadow.item(), shadow.winner()).method_27692(net.minecraft.class_124.field_1054), false);
            }
            if (shadowed.size() > MAX_LISTED) {
                int more = shadowed.size() - MAX_LISTED;
                source.method_9226(() -> net.minecraft.class_2561.method_43469(KEY_MORE, more)
                        .method_27692(net.minecraft.class_124.field_1054), false);
            }
        }
        return total;
    }

    /**
     * Definition ids in the same sorted order as the overview.
     */
    public static List<String> ids() {
        return sorted().stream().map(EquipmentDefinition::id).toList();
    }

    /**
     * Copies into a new list before sorting, so the collection returned by EquipmentRegistry.all()
     * is not reordered. Ties cannot arise unless two definitions share an id.
     */
    private static List<EquipmentDefinition> sorted() {
        List<EquipmentDefinition> definitions = new ArrayList<>(EquipmentRegistry.all());
        definitions.sort(java.util.Comparator.comparing(EquipmentDefinition::id));
        return definitions;
    }

    /** One registry walk counting, per definition id, the items that resolve to it. */
    private static Map<String, Integer> resolvedCounts() {
        Map<String, Integer> counts = new HashMap<>();
        for (net.minecraft.class_1792 item : net.minecraft.class_7923.field_41178) {
            net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);
            if (stack.method_7960()) {
                continue;
            }
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition != null) {
                // The first item resolving to an id stores 1, and each later one adds 1.
                counts.merge(definition.id(), 1, Integer::sum);
            }
        }
        return counts;
    }

    private static net.minecraft.class_2561 wornLine(net.minecraft.class_1799 stack) {
        // The resolved part is the winning definition's id, or the worn_none text when
        // EquipmentProviders finds no definition for the stack.
        EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
        net.minecraft.class_2561 resolved = definition == null
                ? net.minecraft.class_2561.method_43471(KEY_WORN_NONE)
                        .method_27692(net.minecraft.class_124.field_1063)
                : net.minecraft.class_2561.method_43470(definition.id())
                        .method_27692(net.minecraft.class_124.field_1075);
        net.minecraft.class_5250 line = net.minecraft.class_2561.method_43469(KEY_WORN_ENTRY,
                stack.method_7964(), resolved);
        // A marker is appended only when the stack carries the STACK_EQUIPMENT component. The
        // presence check ignores the component's value.
        if (stack.method_57824(net.jalvoto.combat_styles.component.ModComponents.STACK_EQUIPMENT.get())
                != null) {
            line.method_10852(net.minecraft.class_2561.method_43471(KEY_STACK_OVERRIDE)
                    .method_27692(net.minecraft.class_124.field_1080));
        }
        return line;
    }

    private static net.minecraft.class_2561 groupLine(Group group) {
        List<String> items = group.items();
        // Names the first MAX_LISTED items while the count shows them all. A group of 50 shows 32
        // names and the count 50, then a more suffix of 18.
        String shown = String.join(SEPARATOR, items.subList(0, Math.min(MAX_LISTED, items.size())));
        net.minecraft.class_5250 line = net.minecraft.class_2561.method_43469(KEY_GROUP,
                group.label().method_27661().method_27692(net.minecraft.class_124.field_1060),
                items.size(),
                shown);
        if (items.size() > MAX_LISTED) {
            line.method_10852(net.minecraft.class_2561.method_43469(KEY_MORE, items.size() - MAX_LISTED)
                    .method_27692(net.minecraft.class_124.field_1080));
        }
        return line;
    }

    private static void add(Map<String, Group> groups, String key, net.minecraft.class_2561 label,
                            String item) {
        // Creates the group with the first label seen for the key. Later calls with the same key
        // only append the item name.
        groups.computeIfAbsent(key, unused -> new Group(label, new ArrayList<>())).items().add(item);
    }

    private static String tagLabel(String tag) {
        // Adds a single leading hash only when it is missing, so "a:b" becomes "#a:b" and "#a:b"
        // stays unchanged.
        return tag.startsWith("#") ? tag : "#" + tag;
    }

    private static String joined(List<String> values) {
        // Returns NONE for an empty list and a comma-separated string otherwise.
        return values.isEmpty() ? NONE : String.join(SEPARATOR, values);
    }

    /**
     * One reason group: its display label plus the ids of the items it selected, in registry
     * order.
     */
    private record Group(net.minecraft.class_2561 label, List<String> items) {
    }

    /**
     * An item in the reported definition's set, paired with the id of the definition it actually
     * resolves to.
     */
    private record Shadow(String item, String winner) {
    }
}
