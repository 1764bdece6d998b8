package net.jalvoto.combat_styles.client;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.config.OptionSources;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * The source identifiers scaling can draw on, organised by category.
 */
public final class ScalingSources {
    /** Namespace folded into the vanilla category rather than a mod category. */
    private static final String VANILLA = "minecraft";

    private static final String KEY_VANILLA = "screen.combat_styles.source_category.vanilla";
    private static final String KEY_SPELL_POWER = "screen.combat_styles.source_category.spell_power";
    private static final String KEY_ENCHANTMENTS = "screen.combat_styles.source_category.enchantments";
    private static final String KEY_USE = "screen.combat_styles.source_category.use";
    private static final String KEY_MOD = "screen.combat_styles.source_category.mod";

    public record Category(class_2561 name, List<String> sources) { }

    /** Use channels offered as sources. */
    private static final List<String> USE_SOURCES = List.of(
            "use:charge", "use:held_seconds", "use:held_ticks");

    private ScalingSources() { }

    /**
     * Categories in display order: vanilla attributes split from other namespaces, spell-power
     * schools, then enchantments, then use channels, then one category per mod that contributes.
     * Empty categories are left out.
     */
    public static List<Category> categories() {
        List<Category> out = new ArrayList<>();

        // Keeps the schools' own order and drops duplicate ids.
        Set<String> schools = new LinkedHashSet<>(SpellPowerAccess.schoolIds());
        List<String> vanilla = new ArrayList<>();
        // Sorted by namespace, so mod categories are ordered by namespace rather than by the mod's
        // display name.
        Map<String, List<String>> modded = new TreeMap<>();
        for (String id : EffectChoices.attributeIds()) {
            // Spell-power schools are listed only under their own category, not again as
            // attributes.
            if (schools.contains(id)) continue;
            class_2960 parsed = class_2960.method_12829(id);
            // An id that does not parse is filed under vanilla rather than dropped.
            String namespace = parsed == null ? VANILLA : parsed.method_12836();
            if (VANILLA.equals(namespace)) {
                vanilla.add(id);
            } else {
                modded.computeIfAbsent(namespace, k -> new ArrayList<>()).add(id);
            }
        }

        add(out, class_2561.method_43471(KEY_VANILLA), vanilla);
        add(out, class_2561.method_43471(KEY_SPELL_POWER), List.copyOf(schools));
        List<String> enchantments = new ArrayList<>();
        for (String id : OptionSources.values("enchantment_id")) {
            // The prefix keeps an enchantment id distinct from an attribute with the same path.
            enchantments.add("enchantment:" + id);
        }
        add(out, class_2561.method_43471(KEY_ENCHANTMENTS), enchantments);
        add(out, class_2561.method_43471(KEY_USE), USE_SOURCES);

        for (Map.Entry<String, List<String>> entry : modded.entrySet()) {
            add(out, class_2561.method_43469(KEY_MOD, modName(entry.getKey())),
                    entry.getValue());
        }
        return out;
    }

    /** Every source id, deduplicated and in category order. */
    public static List<String> ids() {
        // A linked map keeps the first occurrence of each id in its position; later repeats add
        // nothing.
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (Category category : categories()) {
            for (String id : category.sources()) {
                seen.put(id, Boolean.TRUE);
            }
        }
        return List.copyOf(seen.keySet());
    }

    private static void add(List<Category> out, class_2561 name,
                            List<String> sources) {
        // Empty categories are skipped, so no header appears without sources beneath it.
        if (!sources.isEmpty()) {
            // Copied so a category's list cannot change after the category is built.
            out.add(new Category(name, List.copyOf(sources)));
        }
    }

    /** Platform-resolved mod name, prettified from the namespace when it is not loaded. */
    private static String modName(String namespace) {
        return Platform.getOptionalMod(namespace)
                .map(Mod::getName)
                .orElseGet(() -> StyleText.prettify(namespace));
    }
}
