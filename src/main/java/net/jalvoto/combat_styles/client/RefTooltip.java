package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.item.TooltipGem;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.StyleTooltip;

/**
 * Builds a hover tooltip naming what a chosen id actually is.
 *
 * <p>A style shows its full stat card, timing and attribute bonuses; an affix shows the mechanics
 * {@link AffixText} renders and, when tuned, the tuned reading of them.
 */
public final class RefTooltip {

    private static final String KEY_UNKNOWN = "screen.combat_styles.ref_unknown";
    private static final String KEY_TUNED = "screen.combat_styles.ref_tuned";
    private static final String KEY_TUNED_BY = "screen.combat_styles.ref_tuned_by";
    private static final String KEY_ENTITY = "screen.combat_styles.ref_entity";

    private RefTooltip() {}

    /**
     * Resolves a choosable id whose kind the caller does not know. Affixes are checked before
     * styles; an id that is neither yields {@code null}.
     */
    public static List<class_2561> forChoice(String id) {
        // A blank id gets null, meaning no tooltip, where the other builders would show the
        // unknown line.
        if (id == null || id.isBlank()) {
            return null;
        }
        // Affixes are checked first, so an id registered as both an affix and a style reads as the
        // affix.
        if (AffixRegistry.get(id) != null) {
            return forAffix(id, null);
        }
        if (StyleRegistry.get(id) != null) {
            return forStyle(id);
        }
        return null;
    }

    /** A style — or a {@link CustomStyle} — in full: identity, stat card, timing, attributes. */
    public static List<class_2561> forStyle(String styleId) {
        // Custom styles are checked before the registry, so a custom id hides a registered style
        // with the same id.
        CustomStyle custom = styleId == null ? null : CustomStyles.get(styleId);
        if (custom != null) {
            return forCustomStyle(custom);
        }
        List<class_2561> lines = new ArrayList<>();
        StylePage page = styleId == null ? null : StyleRegistry.get(styleId);
        if (page == null) {
            return unknown(styleId);
        }
        lines.add(StyleText.name(page));
        StyleTooltip.appendStatGrid(page, lines);
        StyleTooltip.appendDetails(page, lines);
        // Timing and attributes appear only when an override is registered for the page's style
        // id.
        AttackOverride override = AttackOverrides.get(page.styleId());
        if (override != null) {
            StyleTooltip.appendTiming(override, lines);
            StyleTooltip.appendAttributes(override, lines);
        }
        return lines;
    }

    /**
     * A composed style reads as the base it descends from plus its affixes, each tuned affix
     * labelled with the style's name.
     */
    private static List<class_2561> forCustomStyle(CustomStyle custom) {
        StyleEntry entry = custom.entry();
        // A custom style is drawn through its base page; if that base is not registered, the
        // unknown line names the custom id.
        StylePage page = StyleRegistry.get(entry.styleId());
        if (page == null) {
            return unknown(custom.id());
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(StyleText.name(entry, page));
        StyleTooltip.appendStatGrid(page, lines);
        StyleTooltip.appendDetails(page, lines);
        entry.attackOverride().ifPresent(override -> {
            StyleTooltip.appendTiming(override, lines);
            StyleTooltip.appendAttributes(override, lines);
        });
        for (String affix : entry.affixIds()) {
            // Each affix gets its own tuning, and the style's display name becomes the "tuned by"
            // source; an unresolved affix adds its unknown line instead.
            lines.addAll(forAffix(affix, entry.affixTuning().get(affix), StyleText.name(entry, page).getString()));
        }
        return lines;
    }

    /** An affix with its tuning applied; the tuned reading is shown only when the tuning is non-empty. */
    public static List<class_2561> forAffix(String affixId, AffixTuning tuning) {
        return forAffix(affixId, tuning, null);
    }

    /**
     * {@code source}, when given, names what tuned the affix and selects the "tuned by" locale key;
     * without it the plain "tuned" key is used.
     */
    public static List<class_2561> forAffix(String affixId, AffixTuning tuning, String source) {
        StyleAffix affix = affixId == null ? null : AffixRegistry.get(affixId);
        if (affix == null) {
            return unknown(affixId);
        }
        List<class_2561> lines = new ArrayList<>();
        if (tuning == null || tuning.isEmpty()) {
            lines.add(AffixText.name(affix));
            AffixText.appendEffects(affix, lines);
            return TooltipGem.indentDetails(lines);
        }
        // The heading uses the tuned affix's name, and appendTuned receives both versions so the
        // base can be shown against the tuned one.
        StyleAffix tuned = tuning.applyTo(affix);
        lines.add(AffixText.name(tuned)
                .method_27661()
                .method_10852(net.minecraft.class_2561.method_43470(" "))
                .method_10852(net.minecraft.class_2561.method_43469(
                        source == null ? KEY_TUNED : KEY_TUNED_BY, source)
                        .method_27692(class_124.field_1062)));
        AffixText.appendTuned(affix, tuned, lines, true);
        return TooltipGem.indentDetails(lines);
    }

    /** A spell's description, or {@code null} when it cannot be described right now. */
    public static List<class_2561> forSpell(String spellId) {
        class_2960 id = spellId == null ? null : class_2960.method_12829(spellId);
        class_310 client = class_310.method_1551();
        // This returns null rather than the unknown line when the spell cannot be described right
        // now: an unparsable id, no world, or Spell Engine not loaded.
        if (id == null || client == null || client.field_1687 == null
                || !SpellEngineCompat.isLoaded()) {
            return null;
        }
        List<String> described = SpellEngineCompat.describeSpell(id, client.field_1687);
        // A spell that resolves but has no description gets the unknown line.
        if (described.isEmpty()) {
            return unknown(spellId);
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(StyleText.spellName(spellId).method_27661().method_27692(class_124.field_1065));
        for (String line : described) {
            lines.add(net.minecraft.class_2561.method_43470(line).method_27692(class_124.field_1080));
        }
        return lines;
    }

    /** An entity type: its name and id. */
    public static List<class_2561> forEntity(String entityId) {
        class_2960 id = entityId == null ? null : class_2960.method_12829(entityId);
        // An unparsable or unregistered id falls back to the unknown line.
        class_1299<?> type = id == null ? null : class_7923.field_41177.method_17966(id).orElse(null);
        if (type == null) {
            return unknown(entityId);
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(type.method_5897().method_27661().method_27692(class_124.field_1065));
        lines.add(net.minecraft.class_2561.method_43469(KEY_ENTITY, entityId).method_27692(class_124.field_1063));
        return lines;
    }

    /**
     * Names an id that could not be resolved rather than hand back nothing, since an empty tooltip
     * looks like a broken hover.
     */
    public static List<class_2561> unknown(String id) {
        // A null or blank id is shown as "-" so the line never names an empty id.
        return List.of(net.minecraft.class_2561.method_43469(KEY_UNKNOWN, id == null || id.isBlank() ? "-" : id)
                .method_27692(class_124.field_1061));
    }
}
