package net.jalvoto.combat_styles.platform;

import dev.architectury.platform.Platform;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.equipment.EnchantLevels;
import net.jalvoto.combat_styles.equipment.UseScope;
import net.jalvoto.combat_styles.item.HeldPreview;

/**
 * Platform-neutral access to Spell Power values, enchantment levels and generic
 * attributes used as requirement sources. Spell Power itself is only touched
 * when it is loaded.
 */
public final class SpellPowerAccess {
    /** Spell Power's registry namespace. */
    public static final String MOD_ID = "spell_power";
    private static final String PREFIX = MOD_ID + ":";

    private SpellPowerAccess() {
    }

    public static boolean isLoaded() {
        return Platform.isModLoaded(MOD_ID);
    }

    /** The live value of one requirement source for the player. */
    public static double valueOf(class_1309 player, String source) {
        // A null player, a null source or an empty source all read as 0 and never throw.
        if (player == null || source == null || source.isEmpty()) return 0.0;
        // Enchantment and use-scope sources are checked before any id parsing, so their names are
        // never read as attribute ids.
        if (EnchantLevels.isSource(source)) return EnchantLevels.sourceLevel(player, source);
        if (UseScope.isSource(source)) return UseScope.valueOf(source);
        // An explicit spell_power: prefix goes straight to the school attribute;
        // "spell_power:fire" reads the attribute spell_power:fire.
        if (source.startsWith(PREFIX)) return spellPower(player, source.substring(PREFIX.length()));
        // A bare id defaults to the spell_power namespace.
        class_2960 id = class_2960.method_12829(source.contains(":") ? source : PREFIX + source);
        // A registered attribute wins over a school of the same name. The school lookup runs only
        // when Spell Power is loaded, so SpellSchoolLookup and its Spell Power API calls are never
        // reached without that mod.
        if (id != null && !class_7923.field_41190.method_10250(id) && isLoaded()) {
            // Not a registered attribute: try it as a known spell school.
            Double power = SpellSchoolLookup.powerOf(player, source, PREFIX);
            if (power != null) return power;
        }
        // An id that fails to parse comes through as null and reads as 0.
        return attributeValue(player, id);
    }

    /** All spell school ids, sorted; empty if Spell Power is absent. */
    public static List<String> schoolIds() {
        // The load check keeps SpellSchoolLookup from being called when Spell Power is absent.
        return isLoaded() ? SpellSchoolLookup.ids() : List.of();
    }

    private static double attributeValue(class_1309 player, class_2960 id) {
        if (id == null) return 0.0;
        class_6880<class_1320> attribute = class_7923.field_41190.method_55841(id).orElse(null);
        // Only attributes the player actually carries are read, through HeldPreview.
        if (attribute == null || player.method_5996(attribute) == null) return 0.0;
        return HeldPreview.valueOf(player, attribute);
    }

    /** Intrinsic gate value of several candidates — the strongest, or their sum. */
    public static double valueOf(class_1309 player, List<String> sources, boolean strongest) {
        if (player == null || sources == null || sources.isEmpty()) return 0.0;
        // In strongest mode the running value starts at 0, so negative values never win; in sum
        // mode they subtract. For values 2 and 5, strongest gives 5 and sum gives 7.
        double total = 0.0;
        for (String source : sources) {
            double value = valueOf(player, source);
            total = strongest ? Math.max(total, value) : total + value;
        }
        return total;
    }

    /** The candidate source the player is currently strongest in, or null. */
    public static String strongestOf(class_1309 player, List<String> sources) {
        String best = null;
        double bestValue = 0.0;
        for (String source : sources) {
            double value = valueOf(player, source);
            // The comparison is strict, so on a tie the earlier source is kept. A source at 0 or
            // below never wins, and when every source is 0 the result is null.
            if (value > bestValue) {
                bestValue = value;
                best = source;
            }
        }
        return best;
    }

    /** The damage type identifying the given spell school, or null. */
    public static class_2960 damageTypeOf(String school) {
        if (school == null || school.isEmpty()) return null;
        if (isLoaded()) {
            // The school's own damage type, if it exposes one.
            class_2960 owned = SpellSchoolLookup.damageTypeOf(school, PREFIX);
            if (owned != null) return owned;
        }
        // Fallback: the school id itself, bare ids in the spell_power namespace.
        return class_2960.method_12829(school.contains(":") ? school : PREFIX + school);
    }

    /** The current value of the player's spell-power attribute for a school. */
    public static double spellPower(class_1309 player, String school) {
        // The spell_power namespace is always prepended, so callers pass a bare school path.
        return attributeValue(player, class_2960.method_12829(PREFIX + school));
    }
}
