/*
 * Turns a StateGate into the lines of text that describe its requirements: the dual-wielding and
 * two-handed flags, the required and forbidden player tags, and then the ItemGate's slots, self
 * stack and accessories. Each line is built from a translation key and arguments, with a fallback
 * wherever a translation may be missing. addMatch turns one ItemMatch into as many as four lines
 * (vacancy, allowed items, excluded items, enchantments). The helpers below it resolve item, tag,
 * enchantment and slot names, falling back to the raw id when a lookup fails.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Describes a style's state and item requirements in plain language.
 */
public final class ItemGateText {

    // State requirements
    private static final String KEY_DUAL_WIELDING = "tooltip.combat_styles.while_dual_wielding";
    /**
     * These keys come in pairs; a present Optional<Boolean> picks one key of its pair, and an
     * absent one adds no line.
     */
    private static final String KEY_NOT_DUAL_WIELDING = "tooltip.combat_styles.while_not_dual_wielding";
    private static final String KEY_TWO_HANDED = "tooltip.combat_styles.while_two_handed";
    private static final String KEY_ONE_HANDED = "tooltip.combat_styles.while_one_handed";
    private static final String KEY_WITH_TAGS = "tooltip.combat_styles.while_tagged";
    private static final String KEY_WITH_SOME_TAGS = "tooltip.combat_styles.while_tagged_some";
    private static final String KEY_WITHOUT_TAGS = "tooltip.combat_styles.while_untagged";
    /** Separates tag names. */
    private static final String TAG_JOINER = ", ";

    // Item requirements
    private static final String KEY_WITH = "tooltip.combat_styles.item_with";
    private static final String KEY_WITHOUT = "tooltip.combat_styles.item_without";
    private static final String KEY_VACANT = "tooltip.combat_styles.item_vacant";
    private static final String KEY_OCCUPIED = "tooltip.combat_styles.item_occupied";
    /**
     * Placed in front of the raw tag id in the fallback text, so "c:swords" shows as "#c:swords".
     */
    private static final String TAG_MARKER = "#";
    private static final char NAMESPACE_SEPARATOR = ':';
    private static final String KEY_OR = "tooltip.combat_styles.item_or";
    private static final String KEY_SLOT_PREFIX = "tooltip.combat_styles.item_slot.";
    private static final String KEY_ANY_ACCESSORY = "tooltip.combat_styles.item_any_accessory";
    /** Prefix of every item-tag translation key, completed as {@code <namespace>.<path>}. */
    private static final String TAG_KEY_PREFIX = "tag.item.";
    /**
     * These separators build translation keys from ids and format slot names.
     */
    private static final String KEY_SEPARATOR = ".";
    private static final String PATH_SEPARATOR = "/";
    private static final String WORD_SEPARATOR = "_";
    private static final String SPACE = " ";
    private static final String KEY_AND = "tooltip.combat_styles.item_and";

    // Enchantment requirements
    private static final String KEY_ENCHANTED = "tooltip.combat_styles.item_enchanted";
    private static final String KEY_ENCHANT_AT_LEAST = "tooltip.combat_styles.enchant_at_least";
    private static final String KEY_ENCHANT_AT_MOST = "tooltip.combat_styles.enchant_at_most";
    private static final String KEY_ENCHANT_BETWEEN = "tooltip.combat_styles.enchant_between";

    /** Prefix of every enchantment translation key. */
    private static final String ENCHANTMENT_PREFIX = "enchantment.";
    /** Prefix of the translation keys for enchantment levels, completed with the level number. */
    private static final String LEVEL_PREFIX = "enchantment.level.";

    /**
     * Never instantiated; every entry point is static.
     */
    private ItemGateText() {}

    /**
     * Plain-language requirements for a style, empty when nothing constrains it.
     *
     * @param state state gate to describe
     * @return requirement lines, possibly empty
     */
    public static List<class_2561> parts(final StateGate state) {
        List<class_2561> parts = new ArrayList<>();

        // A null state yields a new empty list, not null, so callers can always append to the
        // result.
        if (state == null) return parts;

        state.dualWielding().ifPresent((b) -> parts.add(class_2561.method_43471(
                b ? KEY_DUAL_WIELDING : KEY_NOT_DUAL_WIELDING)));
        state.twoHanded().ifPresent((b) -> parts.add(class_2561.method_43471(
                b ? KEY_TWO_HANDED : KEY_ONE_HANDED)));

        // Tags are shown as given
        if (!state.playerTags().isEmpty()) {
            String listed = String.join(TAG_JOINER, state.playerTags());
            int needed = state.tagsNeeded();

            // When tagsNeeded is lower than the number of listed tags, the "some" key carries that
            // count: needing 1 of "a, b, c" gives KEY_WITH_SOME_TAGS with 1 and "a, b, c". A count
            // equal to or above the list size falls to the plain key.
            parts.add(needed < state.playerTags().size()
                    ? class_2561.method_43469(KEY_WITH_SOME_TAGS, needed, listed)
                    : class_2561.method_43469(KEY_WITH_TAGS, listed));
        }
        if (!state.missingPlayerTags().isEmpty()) {
            parts.add(class_2561.method_43469(KEY_WITHOUT_TAGS,
                    String.join(TAG_JOINER, state.missingPlayerTags())));
        }

        ItemGate items = state.items();

        // addMatch returns without adding anything for an empty match, so the ItemMatch.NONE
        // placeholders that slotted() supplies produce no lines.
        for (ItemGate.Slotted slot : items.slotted()) {
            addMatch(slot.match(),
                    class_2561.method_43471(KEY_SLOT_PREFIX + slot.key()), parts);
        }

        // The player's own stack is phrased as a slot like any other.
        items.self().ifPresent((self) -> addMatch(self,
                class_2561.method_43471(KEY_SLOT_PREFIX + ItemGate.SELF), parts));

        for (AccessoryMatch accessory : items.accessories()) {
            if (accessory.isEmpty()) continue;

            // An accessory that matches any slot uses the generic translated phrase; any other
            // accessory shows its slot name as literal text, formatted by slotName and not
            // translated.
            addMatch(accessory.match(), accessory.anySlot()
                    ? class_2561.method_43471(KEY_ANY_ACCESSORY)
                    : class_2561.method_43470(slotName(accessory.slot())), parts);
        }

        return parts;
    }

    private static void addMatch(final ItemMatch match, final class_2561 where,
                                 final List<class_2561> parts) {
        if (match.isEmpty()) return;

        // A present empty() flag picks the vacant key for true and the occupied key for false.
        match.empty().ifPresent((b) -> parts.add(class_2561.method_43469(
                b ? KEY_VACANT : KEY_OCCUPIED, where)));

        if (match.picks()) {
            parts.add(class_2561.method_43469(KEY_WITH,
                    joined(match.items(), match.itemTags(),
                            match.weaponCategories()), where));
        }

        if (match.excludes()) {
            parts.add(class_2561.method_43469(KEY_WITHOUT,
                    joined(match.excludedItems(), match.excludedTags(),
                            match.excludedCategories()), where));
        }

        // Entries after the first are each preceded by the OR key when enchantmentsAny is set and
        // by the AND key otherwise; the listing follows the map's iteration order.
        if (!match.enchantments().isEmpty()) {
            class_5250 listed = class_2561.method_43473();
            boolean first = true;

            for (Map.Entry<String, EnchantLevels.Range> entry : match.enchantments().entrySet()) {
                if (!first) {
                    listed.method_10852(class_2561.method_43471(match.enchantmentsAny() ? KEY_OR : KEY_AND));
                }

                listed.method_10852(enchantmentLine(entry.getKey(), entry.getValue()));
                first = false;
            }

            parts.add(class_2561.method_43469(KEY_ENCHANTED, where, listed));
        }
    }

    /**
     * Names one enchantment together with its level bounds.
     */
    private static class_2561 enchantmentLine(final String id, final EnchantLevels.Range range) {
        // An id that does not parse is shown as-is. A parsed id gets the key
        // "enchantment.<namespace>.<path>", with the prettified path as fallback, so
        // "minecraft:sharpness" becomes "enchantment.minecraft.sharpness".
        class_2960 key = class_2960.method_12829(id);
        class_2561 name = key == null ? class_2561.method_43470(id)
                : class_2561.method_48321(ENCHANTMENT_PREFIX + key.method_12836()
                        + KEY_SEPARATOR + key.method_12832(), StyleText.prettify(key.method_12832()));

        // Both bounds present gives the between phrasing, a minimum alone gives the at-least
        // phrasing, a maximum alone gives the at-most phrasing, and no bound gives the bare name.
        if (range.min().isPresent() && range.max().isPresent()) {
            return class_2561.method_43469(KEY_ENCHANT_BETWEEN, name,
                    level(range.min().get()), level(range.max().get()));
        }
        if (range.min().isPresent()) {
            return class_2561.method_43469(KEY_ENCHANT_AT_LEAST, name, level(range.min().get()));
        }
        if (range.max().isPresent()) {
            return class_2561.method_43469(KEY_ENCHANT_AT_MOST, name, level(range.max().get()));
        }
        return name;
    }

    private static class_2561 level(final int value) {
        // Level 3 looks up "enchantment.level.3" and shows "3" if that key has no translation.
        return class_2561.method_48321(LEVEL_PREFIX + value, String.valueOf(value));
    }

    /** Joins references as alternatives: any one of them satisfies the requirement. */
    private static class_2561 joined(final List<String> items, final List<String> tags,
                                     final List<String> categories) {
        // Names are listed as items first, then tags, then categories; a category is shown as its
        // prettified short name, as literal text.
        List<class_2561> names = new ArrayList<>();
        items.forEach((id) -> names.add(itemName(id)));
        tags.forEach((id) -> names.add(tagName(id)));
        categories.forEach((id) -> names.add(class_2561.method_43470(StyleText.prettify(shortName(id)))));

        class_5250 joined = class_2561.method_43473();

        // The OR key goes before every name except the first; three names read "a OR b OR c", and
        // empty lists give empty text.
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) joined.method_10852(class_2561.method_43471(KEY_OR));
            joined.method_10852(names.get(i));
        }

        return joined;
    }

    /** Drops the namespace, since item names read better without it. */
    private static String shortName(final String id) {
        int colon = id.indexOf(NAMESPACE_SEPARATOR);
        // Only the part before the first colon is removed, so "minecraft:iron_sword" becomes
        // "iron_sword", and an id with no colon is returned unchanged.
        return colon < 0 ? id : id.substring(colon + 1);
    }

    /**
     * Names an item tag by its {@code tag.item.*} translation, so it reads in the player's
     * language like an item name does; falls back to the id, which is at least unambiguous.
     */
    private static class_2561 tagName(final String raw) {
        // Slashes in the path become dots in the key, so "c:tools/swords" looks up
        // "tag.item.c.tools.swords" and falls back to "#c:tools/swords".
        class_2960 tag = class_2960.method_12829(raw);
        String shown = TAG_MARKER + raw;

        if (tag == null) return class_2561.method_43470(shown);

        return class_2561.method_48321(
                TAG_KEY_PREFIX + tag.method_12836() + KEY_SEPARATOR
                        + tag.method_12832().replace(PATH_SEPARATOR, KEY_SEPARATOR),
                shown);
    }

    /** Resolves an item reference to its display name, falling back to the id. */
    private static class_2561 itemName(final String entry) {
        class_2960 id = class_2960.method_12829(entry);

        // Only an id that parses and is found in the class_7923.field_41178 registry resolves to a
        // display name; anything else is shown as the raw entry.
        if (id != null && class_7923.field_41178.method_10250(id)) {
            return class_7923.field_41178.method_10223(id).method_7848();
        }

        return class_2561.method_43470(entry);
    }

    /** Keeps the part after the last slash and turns underscores into spaces. */
    private static String slotName(final String slot) {
        // "charm/lucky_ring" becomes "lucky ring"; a slot name without a slash keeps its whole
        // text before underscores are replaced.
        int cut = slot.lastIndexOf(PATH_SEPARATOR);
        String identifier = cut < 0 ? slot : slot.substring(cut + 1);

        return identifier.replace(WORD_SEPARATOR, SPACE);
    }
}
