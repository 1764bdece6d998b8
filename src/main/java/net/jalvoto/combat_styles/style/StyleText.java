package net.jalvoto.combat_styles.style;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.equipment.EnchantLevels;
import net.jalvoto.combat_styles.equipment.UseScope;

/**
 * Formatting helpers shared by checklists, tooltips and the editor.
 *
 * Anything user-facing composes its text from these fragments rather than
 * hand-concatenating strings, so the sign/percent/colour conventions stay
 * identical everywhere a value is shown.
 */
public final class StyleText {

    /**
     * Shared colours: NEUTRAL for labels and unchanged values, GOOD for an improvement, BAD for a
     * worsening.
     */
    private static final class_124 NEUTRAL = class_124.field_1080;
    private static final class_124 GOOD    = class_124.field_1060;
    private static final class_124 BAD     = class_124.field_1061;

    private StyleText() {}

    public static class_2561 spellName(String id) {
        // A blank id gives empty text. An id that does not parse is shown prettified as typed.
        if (id == null || id.isBlank()) return class_2561.method_43473();
        class_2960 spellId = class_2960.method_12829(id);
        if (spellId == null) return class_2561.method_43470(prettify(id));
        // For example "foo:fireball" looks up "spell.foo.fireball.name", with "Fireball" as the
        // fallback text.
        return class_2561.method_48321(
                String.format(Locale.ROOT, SPELL_NAME_KEY, spellId.method_12836(), spellId.method_12832()),
                prettify(spellId.method_12832()));
    }

    private static final String SPELL_NAME_KEY = "spell.%s.%s.name";

    /** Display name of a registry id, falling back to its prettified path. */
    public static class_2561 registryName(String id) {
        if (id == null || id.isBlank()) return class_2561.method_43473();
        class_2960 rl = class_2960.method_12829(id);
        if (rl == null) return class_2561.method_43470(prettify(id));
        class_2561 named = fromRegistries(rl);
        return named != null ? named : class_2561.method_43470(prettify(rl.method_12832()));
    }

    /**
     * Display name for a choice id: a style, an affix, a scaling source (the
     * use scope or an enchantment-levels source), or else a registry id.
     */
    public static class_2561 choiceName(String id) {
        if (id == null || id.isBlank()) return class_2561.method_43473();
        // All lookups below use the trimmed id.
        String trimmed = id.trim();

        // Order matters. An id known both as a style and as an affix is named as the style, and
        // registries are consulted only when nothing else matches.
        StylePage style = StyleRegistry.get(trimmed);
        if (style != null) return name(style);

        StyleAffix affix = AffixRegistry.get(trimmed);
        if (affix != null) return AffixText.name(affix);

        if (UseScope.isSource(trimmed) || EnchantLevels.isSource(trimmed)) {
            return scalingSourceName(trimmed);
        }
        return registryName(trimmed);
    }

    /**
     * Looks a bare id up in the attribute, mob effect, entity type and item
     * registries, in that order, and returns the first match's display name,
     * or {@code null} if none matches.
     */
    private static class_2561 fromRegistries(class_2960 rl) {
        // The first registry that knows the id wins, so an attribute shadows an effect, entity or
        // item with the same id.
        class_1320 attribute = class_7923.field_41190.method_17966(rl).orElse(null);
        if (attribute != null) return class_2561.method_43471(attribute.method_26830());

        class_1291 effect = class_7923.field_41174.method_10223(rl);
        if (effect != null) return effect.method_5560();

        class_1299<?> entity = class_7923.field_41177.method_17966(rl).orElse(null);
        if (entity != null) return class_2561.method_43471(entity.method_5882());

        class_1792 item = class_7923.field_41178.method_17966(rl).orElse(null);
        if (item != null) return class_2561.method_43471(item.method_7876());

        return null;
    }

    /** A style's name, coloured by rarity. */
    public static class_2561 name(StylePage page) {
        // A custom style names itself directly; everything else is translatable.
        CustomStyle custom = CustomStyles.get(page.styleId());
        // A custom style's literal name beats its name key. With neither, it falls through to the
        // animation and translation-key naming below.
        if (custom != null) {
            StyleEntry entry = custom.entry();
            if (entry.name().isPresent()) {
                return class_2561.method_43470(entry.name().get()).method_27692(page.rarity().color());
            }
            if (entry.nameKey().isPresent()) {
                return class_2561.method_43471(entry.nameKey().get()).method_27692(page.rarity().color());
            }
        }
        // A namespaced animation has its own key, falling back to the page's
        // translated name.
        String animationKey = animationKeyOf(page);
        // For example animation "foo:slash" uses key "combat_styles.style.foo.slash". Its fallback
        // is the page's translated name, resolved to a plain string when this text is built.
        if (animationKey != null) {
            return class_2561.method_48321(
                    animationKey,
                    class_2561.method_48321(page.translationKey(), fallbackName(page)).getString()
            ).method_27692(page.rarity().color());
        }
        return class_2561.method_48321(page.translationKey(), fallbackName(page)).method_27692(page.rarity().color());
    }

    /**
     * Name for a {@link StyleEntry} prefixed by its affix names, unless the entry
     * carries its own display name (literal or translation key).
     */
    public static class_2561 affixedName(net.jalvoto.combat_styles.style.StyleEntry entry, StylePage page) {
        class_2561 baseName = name(entry, page);

        // Affixes are prepended only when the entry has neither a literal name nor a name key.
        if (entry != null && !entry.name().isPresent() && !entry.nameKey().isPresent()) {
            // Only prepend affixes if no explicit name is set on the entry
            List<StyleAffix> entry_affixes = entry.resolveAffixes().affixes();
            if (!entry_affixes.isEmpty()) {
                // Two affixes A and B give "A B Base". Each affix name is in its own rarity colour
                // and is followed by one space.
                class_5250 result = class_2561.method_43473();
                for (StyleAffix affix : entry_affixes) {
                    // Styles a copy, so the text returned by AffixText.name is left unchanged.
                    result.method_10852(AffixText.name(affix).method_27661().method_27692(affix.rarity().color()));
                    result.method_10852(class_2561.method_43470(" "));
                }
                result.method_10852(baseName);
                return result;
            }
        }

        return baseName;
    }

    /**
     * Without a page an explicit name is coloured NEUTRAL. With no name and no page the result is
     * empty text.
     */
    public static class_2561 name(net.jalvoto.combat_styles.style.StyleEntry entry, StylePage page) {
        if (entry != null && entry.name().isPresent()) {
            return class_2561.method_43470(entry.name().get())
                    .method_27692(page == null ? NEUTRAL : page.rarity().color());
        }
        if (entry != null && entry.nameKey().isPresent()) {
            return class_2561.method_43471(entry.nameKey().get())
                    .method_27692(page == null ? NEUTRAL : page.rarity().color());
        }
        return page == null ? class_2561.method_43473() : name(page);
    }

    /**
     * The translation key for a namespaced animation id
     * ({@code combat_styles.style.namespace.path}), or {@code null} if the
     * animation has no namespace.
     */
    private static String animationKeyOf(StylePage page) {
        String animation = page.animation();
        // Any colon qualifies. An animation without one has no key of its own.
        return animation != null && animation.contains(":")
                ? "combat_styles.style." + animation.replace(':', '.')
                : null;
    }

    public static class_2561 categoryName(String category) {
        return class_2561.method_48321("combat_styles.category." + category, prettify(category));
    }

    /**
     * A damage type id. {@code minecraft:magic} resolves to {@code damage_type.minecraft.magic},
     * falling back to the school name.
     */
    public static class_2561 damageTypeName(String damageTypeId) {
        // A blank id reads as the physical school.
        if (damageTypeId == null || damageTypeId.isBlank()) return schoolName(damageTypeId);
        class_2960 rl = class_2960.method_12829(damageTypeId.trim());
        if (rl == null) return schoolName(damageTypeId);
        // The fallback is the school's text for the whole id. For example, "minecraft:magic" falls
        // back to the translation of "combat_styles.school.magic", else "Magic".
        return class_2561.method_48321("damage_type." + rl.method_12836() + "." + rl.method_12832(),
                schoolName(damageTypeId).getString());
    }

    /**
     * A damage type tag, e.g. {@code minecraft:always_hurts_ender_dragons},
     * under {@code damage_type_tag.*}; an unparsable id is shown as is.
     */
    public static class_2561 damageTypeTagName(String tagId) {
        // A null tag is shown as empty literal text. An unparsable tag is shown verbatim.
        class_2960 rl = tagId == null ? null : class_2960.method_12829(tagId.trim());
        if (rl == null) return class_2561.method_43470(tagId == null ? "" : tagId);
        return class_2561.method_48321("damage_type_tag." + rl.method_12836() + "." + rl.method_12832(),
                prettify(rl.method_12832()));
    }

    /**
     * The school for a damage type / attribute under {@code combat_styles.school.*};
     * a missing school reads as physical.
     */
    public static class_2561 schoolName(String school) {
        if (school == null || school.isBlank()) {
            return class_2561.method_48321("combat_styles.school.physical", "Physical");
        }
        // Tolerate both the bare path ("ice") and the namespaced attribute form
        // ("spell_power:ice").
        String key = school.contains(":") ? school.substring(school.indexOf(':') + 1) : school;
        key = key.toLowerCase(Locale.ROOT);
        return class_2561.method_48321("combat_styles.school." + key, prettify(key));
    }

    /**
     * One scaling source of a damage bonus.
     * <p>
     * An enchantment-level source names the enchantment it reads. A
     * {@link UseScope use-scope} source names its scope.
     */
    public static class_2561 scalingSourceName(String source) {
        if (source == null || source.isBlank()) return class_2561.method_43473();

        // Enchantment-level sources are checked before use scopes. A null id means the source is
        // not one.
        String enchantmentId = EnchantLevels.enchantmentOf(source);
        if (enchantmentId != null) {
            class_2960 rl = class_2960.method_12829(enchantmentId);
            class_2561 enchantment = rl == null
                    ? class_2561.method_43470(enchantmentId)
                    : class_2561.method_48321(ENCHANTMENT_PREFIX + rl.method_12836() + "." + rl.method_12832(), prettify(rl.method_12832()));
            return class_2561.method_43469(KEY_ENCHANT_LEVEL_SOURCE, enchantment);
        }

        // A scope is a selector string with no registry display name, so it
        // gets its own key.
        if (UseScope.isSource(source)) {
            // Drops as many characters as "use:" has. For example "use:main_hand" gives key
            // "scaling_source.combat_styles.use.main_hand", with fallback "Main Hand".
            String scope = source.substring(KEY_SCOPE_PREFIX.length());
            return class_2561.method_48321(KEY_USE + scope, prettify(scope));
        }

        // Anything else is an attribute; a bare name is taken as a spell power.
        String attributeId = source.contains(":") ? source : SPELL_POWER_NAMESPACE + ":" + source;
        return registryName(attributeId);
    }

    private static final String KEY_USE = "scaling_source.combat_styles.use.";

    /** A {@link WeaponAttributes.HitBoxShape}'s name. */
    public static class_2561 hitboxName(WeaponAttributes.HitBoxShape shape) {
        // A null shape uses the "unknown" key with "Unknown" as fallback.
        String key = shape == null ? "unknown" : shape.name().toLowerCase(Locale.ROOT);
        return class_2561.method_48321("combat_styles.hitbox." + key, shape == null ? "Unknown" : prettify(key));
    }

    /** A rarity name, coloured to match its badge. */
    public static class_2561 rarityName(StyleRarity rarity) {
        return class_2561.method_48321(rarity.translationKey(), prettify(rarity.key())).method_27692(rarity.color());
    }

    /** A condition's name; empty for {@code null}. */
    public static class_2561 conditionName(WeaponAttributes.Condition condition) {
        if (condition == null) return class_2561.method_43473();
        String key = condition.name().toLowerCase(Locale.ROOT);
        return class_2561.method_48321("combat_styles.condition." + key, prettify(key));
    }

    /** Names several conditions joined by {@code +}, skipping {@code null}s. */
    public static class_2561 conditionNames(WeaponAttributes.Condition[] conditions) {
        class_5250 out = class_2561.method_43473();
        if (conditions == null) return out;
        boolean first = true;
        for (WeaponAttributes.Condition condition : conditions) {
            // Nulls are skipped before the joiner is added, so no joiner is ever doubled or left
            // dangling. An array of only nulls gives empty text.
            if (condition == null) continue;
            if (!first) out.method_27693(CONDITION_JOINER);
            out.method_10852(conditionName(condition));
            first = false;
        }
        return out;
    }

    /** {@code Label 1.17x}, coloured by whether the value reads as an improvement. */
    public static class_5250 multiplier(String labelKey, double multiplier,
                                        boolean higherIsBetter) {
        class_124 colour = colorFor(multiplier, higherIsBetter);
        return class_2561.method_43471(labelKey).method_27692(NEUTRAL)
                .method_10852(class_2561.method_43470(" " + formatMultiplier(multiplier)).method_27692(colour));
    }

    /** {@code Label value} with the value shown verbatim. */
    public static class_5250 raw(String labelKey, String value) {
        return class_2561.method_43471(labelKey).method_27692(NEUTRAL)
                .method_10852(class_2561.method_43470(" " + value).method_27692(class_124.field_1068));
    }

    /**
     * One effect-list line for an attribute override: the attribute's name, then
     * either the absolute value it is set to, or a signed figure &mdash; a
     * percent for multiplying operations, the plain amount for an added value.
     */
    public static class_5250 attributeLine(String attributeId,
                                           AttackAttribute attribute,
                                           class_124 nameColour) {
        // A set override shows the absolute amount through its own tooltip key, with no sign or
        // percent.
        if (attribute.set()) {
            class_5250 name = registryName(attributeId).method_27661().method_27692(nameColour);
            return class_2561.method_43469(KEY_ATTRIBUTE_SET, name, formatDecimal(attribute.amount()))
                    .method_27692(class_124.field_1075);
        }
        // Every operation other than field_6328 is shown as a percent. For example 0.15 reads
        // "+15%" and -0.1 reads "-10%". Zero gets no sign.
        boolean percent = attribute.operation() != class_1322.class_1323.field_6328;
        double displayed = percent ? attribute.amount() * 100.0 : attribute.amount();
        String signed = (displayed > 0 ? "+" : "") + formatDecimal(displayed) + (percent ? "%" : "");
        return class_2561.method_43473()
                .method_10852(registryName(attributeId).method_27661().method_27692(nameColour))
                .method_10852(class_2561.method_43470(" " + signed)
                        .method_27692(displayed > 0 ? class_124.field_1060 : class_124.field_1061));
    }

    public static String formatMultiplier(double value) {
        // Always two decimals: 1.5 gives "1.50x".
        return String.format(Locale.ROOT, "%.2fx", value);
    }

    /** Rounded half-up to one decimal place, no trailing zero: {@code 17} not {@code 17.0}. */
    public static String formatCompact(double value) {
        // BigDecimal.valueOf throws NumberFormatException for NaN or infinity. 16.95 gives "17"
        // and 20.0 gives "20", because toPlainString avoids the "2E+1" form that
        // stripTrailingZeros would otherwise print.
        return BigDecimal.valueOf(value)
                .setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Trailing-zero strip for float formats. */
    private static final char DECIMAL_POINT = '.';
    /**
     * Removes trailing zeros and the point they leave bare: "5.00" gives "5", "2.50" gives "2.5".
     */
    private static final Pattern TRAILING_ZEROS =
            Pattern.compile("\\.?0+$");

    private static final String NEGATIVE_ZERO = "-0";
    private static final String ZERO = "0";

    /** At most two decimal places: {@code 5.00 -> "5"}, {@code -0.25 -> "-0.25"}. */
    public static String formatDecimal(double value) {
        String formatted = String.format(Locale.ROOT, DECIMAL_FORMAT, value);
        // Text with no point, such as "NaN" or "Infinity", is returned as is, since the pattern
        // would strip zeros from whole numbers.
        if (formatted.indexOf(DECIMAL_POINT) < 0) return formatted;
        String stripped = TRAILING_ZEROS.matcher(formatted).replaceAll("");
        // A tiny negative such as -0.001 formats as "-0.00", strips to "-0", and is shown as "0".
        return NEGATIVE_ZERO.equals(stripped) ? ZERO : stripped;
    }

    private static final String DECIMAL_FORMAT = "%.2f";

    /** A whole angle with the degree sign: {@code 45°}. */
    public static String formatDegrees(double value) {
        return String.format(Locale.ROOT, "%.0f\u00B0", value);
    }

    private static class_124 colorFor(double multiplier, boolean higherIsBetter) {
        // Within 0.001 of 1.0 counts as unchanged and is shown neutral.
        if (Math.abs(multiplier - 1.0) < 0.001) return NEUTRAL;
        boolean above = multiplier > 1.0;
        return above == higherIsBetter ? GOOD : BAD;
    }

    /** Colour for an upswing value: below the baseline is better. */
    public static class_124 upswingColor(double upswing, double baseline) {
        if (Math.abs(upswing - baseline) < 0.001) return NEUTRAL;
        return upswing < baseline ? GOOD : BAD;
    }

    /** Fallback text for a style's translation key. */
    private static String fallbackName(StylePage page) {
        String animation = page.animation();
        if (animation != null && !animation.isBlank()) {
            return AnimationNames.readable(lastSegment(animation));
        }
        // The attack index is zero-based, so index 0 reads "Attack 1".
        return prettify(page.category()) + " Attack " + (page.attackIndex() + 1);
    }

    /**
     * A readable name for a sound: the last path segment without its trailing
     * number, as words (slash_attack_1 → {@code Slash Attack}).
     */
    public static String soundName(String soundId) {
        if (soundId == null || soundId.isBlank()) return "";
        String name = lastSegment(soundId);
        // Drop a trailing _<digits> and collapse or trim underscores.
        name = name.replaceAll("_\\d+$", "").replaceAll("_+", "_")
                .replaceAll("^_|_$", "");
        return prettify(name);
    }

    private static String lastSegment(String value) {
        class_2960 rl = class_2960.method_12829(value);
        String path = rl != null ? rl.method_12832() : value;
        int slash = path.lastIndexOf('/');
        // A path ending in '/' is returned whole rather than as an empty segment.
        return slash >= 0 && slash < path.length() - 1 ? path.substring(slash + 1) : path;
    }

    /** Capitalises the first letter only, preserving the rest as typed. */
    public static String sentenceCase(String value) {
        if (value == null || value.isBlank()) return "";
        char c = value.charAt(0);
        // An already upper-case first letter returns the value unchanged.
        return Character.isUpperCase(c) ? value : Character.toUpperCase(c) + value.substring(1);
    }

    /** Snake/path slug to words: {@code siege_attack} to {@code Siege Attack}. */
    public static String prettify(String raw) {
        if (raw == null || raw.isBlank()) return "";
        // The namespace is dropped; dots and underscores both separate words.
        int colon = raw.lastIndexOf(':');
        // A colon at the very end keeps the whole string, colon included. "minecraft:iron_sword"
        // gives "Iron Sword", and "a.b_c" gives "A B C".
        String path = colon >= 0 && colon < raw.length() - 1 ? raw.substring(colon + 1) : raw;
        String[] words = path.replace(DOTTED_KEY_SEPARATOR, '_').split(UNDERSCORE);
        StringBuilder out = new StringBuilder(raw.length());
        for (String word : words) {
            // Empty pieces from doubled separators are skipped, so "a__b" gives "A B".
            if (word.isBlank()) continue;
            if (!out.isEmpty()) out.append(SPACE);
            out.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) out.append(word.substring(1));
        }
        return out.toString();
    }

    /** Separator between joined condition names. */
    public static final String CONDITION_JOINER = " + ";

    private static final char DOTTED_KEY_SEPARATOR = '.';
    private static final String KEY_ATTRIBUTE_SET = "tooltip.combat_styles.attribute_set";
    private static final char SPACE = ' ';
    private static final String UNDERSCORE = "_";

    private static final String KEY_SCOPE_PREFIX = "use:";
    /** The namespace under which bare scaling sources are addressed: {@code spell_power:fire}. */
    private static final String SPELL_POWER_NAMESPACE = "spell_power";
    private static final String ENCHANTMENT_PREFIX = "enchantment.";
    private static final String KEY_ENCHANT_LEVEL_SOURCE = "tooltip.combat_styles.enchant_level_source";

}
