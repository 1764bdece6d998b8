/*
 * Rewrites a tooltip built from keyed generated lines: edits replace or hide lines, added lines
 * get keys +0, +1 and so on, and an explicit order, indents and icons change placement. detail
 * modes show a line only inside or only outside the detailed tooltip. apply builds a map from key
 * to shown component, orders it, filters by detail mode, indents, and marks the result when a ctrl
 * line was withheld. Templates pass through filled, which fills placeholders with the original
 * line, values inside it or other generated lines.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.affix.EffectLines;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.item.ItemTooltip;
import net.jalvoto.combat_styles.item.TooltipGem;

public record TooltipOverride(
        String header,
        List<String> lines,
        Map<String, String> edits,
        List<String> order,
        Map<String, String> detail,
        Map<String, Integer> indent,
        Map<String, String> icons
) {
    // An edit equal to this hides the line.
    public static final String HIDDEN = "";

    public static final String LINE_PLACEHOLDER = "line";
    public static final String PLACEHOLDER_OPEN = "{";
    public static final String PLACEHOLDER_CLOSE = "}";
    public static final String LINE_TOKEN =
            PLACEHOLDER_OPEN + LINE_PLACEHOLDER + PLACEHOLDER_CLOSE;
    // Prefix of a reference to a generated line by its number.
    public static final String LINE_REF = "#";

    // Separates nested value indices in a reference.
    public static final String VALUE_REF = ".";

    // Prefix of the keys of added lines.
    public static final String ADDED_PREFIX = "+";

    public static final String DETAIL_CTRL = "ctrl";
    public static final String DETAIL_BRIEF = "brief";

    // Position of the first value index after the line number in a `#n.i` reference.
    private static final int FIRST_VALUE = 1;

    /**
     * Matches {line}, {n} or {n.m...} for the original line's values, and {#n} or {#n.m...} for
     * generated lines; group 1 is the text inside the braces, so {#2.1} yields #2.1.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile(
            Pattern.quote(PLACEHOLDER_OPEN) + "(line|\\d+(?:" + Pattern.quote(VALUE_REF) + "\\d+)*|"
                    + Pattern.quote(LINE_REF) + "\\d+(?:" + Pattern.quote(VALUE_REF) + "\\d+)*)"
                    + Pattern.quote(PLACEHOLDER_CLOSE));

    public static final String HEADER_SECTION = "header";
    public static final String HEADER_KEY = EffectLines.keyOf(HEADER_SECTION, 0);

    public static final TooltipOverride NONE = new TooltipOverride(
            HIDDEN, List.of(), Map.of(), List.of(), Map.of(), Map.of(), Map.of());

    public static final Codec<Map<String, String>> EDITS_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.STRING);

    public static final Codec<Map<String, Integer>> INDENT_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT);
    public static final int MAX_INDENT = 4;

    /**
     * Every part may be left out of the data and defaults to empty.
     */
    public static final Codec<TooltipOverride> CODEC = Customs.wrap(
            TooltipOverride.class,
            RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("tooltip_header", HIDDEN)
                        .forGetter(TooltipOverride::header),
                Codec.STRING.listOf().optionalFieldOf("tooltip_lines", List.of())
                        .forGetter(TooltipOverride::lines),
                TooltipOverride.EDITS_CODEC.optionalFieldOf("tooltip_edits", Map.of())
                        .forGetter(TooltipOverride::edits),
                Codec.STRING.listOf().optionalFieldOf("tooltip_order", List.of())
                        .forGetter(TooltipOverride::order),
                TooltipOverride.EDITS_CODEC.optionalFieldOf("tooltip_detail", Map.of())
                        .forGetter(TooltipOverride::detail),
                TooltipOverride.INDENT_CODEC.optionalFieldOf("tooltip_indent", Map.of())
                        .forGetter(TooltipOverride::indent),
                TooltipOverride.EDITS_CODEC.optionalFieldOf("tooltip_icon", Map.of())
                        .forGetter(TooltipOverride::icons)
            ).apply(instance, TooltipOverride::new)));

    public TooltipOverride(final String header, final List<String> lines) {
        this(header, lines, Map.of(), List.of(), Map.of(), Map.of(), Map.of());
    }

    /**
     * Order keeps the first of any duplicate keys, so [b, a, b] becomes [b, a].
     */
    public TooltipOverride {
        header = header == null ? HIDDEN : header.trim();
        // Blank added lines are dropped.
        lines = lines == null ? List.of()
                : lines.stream()
                .filter(line -> line != null && !line.isBlank())
                .toList();
        edits = normalized(edits);
        order = order == null ? List.of()
                : order.stream().filter(key -> key != null && !key.isBlank()).distinct().toList();
        detail = normalized(detail);
        indent = indent == null ? Map.of() : Map.copyOf(indent);
        icons = normalized(icons);
    }

    /**
     * Null and blank keys are skipped and null values mapped before Map.copyOf, which rejects
     * nulls.
     */
    public static Map<String, String> normalized(final Map<String, String> edits) {
        if (edits == null || edits.isEmpty())
            return Map.of();
        final Map<String, String> kept = new LinkedHashMap<>();
        edits.forEach((key, value) -> {
            if (key == null || key.isBlank())
                return;
            // A null value is stored as HIDDEN; others are trimmed.
            kept.put(key, value == null ? HIDDEN : value.trim());
        });
        return Map.copyOf(kept);
    }

    public boolean isEmpty() {
        return header.isEmpty()
                && lines.isEmpty()
                && edits.isEmpty()
                && order.isEmpty()
                && detail.isEmpty()
                && indent.isEmpty()
                && icons.isEmpty();
    }

    public boolean hides(final String key) {
        return HIDDEN.equals(edits.get(key));
    }

    public TooltipOverride withHeader(final String value) {
        return new TooltipOverride(value, this.lines, this.edits, this.order,
                this.detail, this.indent, this.icons);
    }

    public TooltipOverride withLines(final List<String> value) {
        return new TooltipOverride(this.header, value, this.edits, this.order,
                this.detail, this.indent, this.icons);
    }

    public TooltipOverride withOrder(final List<String> value) {
        return new TooltipOverride(this.header, this.lines, this.edits, value,
                this.detail, this.indent, this.icons);
    }

    /**
     * A null value removes the edit; any other value goes through the constructor and is trimmed
     * there.
     */
    public TooltipOverride withEdit(final String key, final String value) {
        final Map<String, String> next = new LinkedHashMap<>(this.edits);
        if (value == null)
            next.remove(key);
        else
            next.put(key, value);
        return new TooltipOverride(this.header, this.lines, next, this.order,
                this.detail, this.indent, this.icons);
    }

    // A null value clears the detail mode of the key.
    public TooltipOverride withDetail(final String key, final String value) {
        final Map<String, String> next = new LinkedHashMap<>(this.detail);
        if (value == null)
            next.remove(key);
        else
            next.put(key, value);
        return new TooltipOverride(this.header, this.lines, this.edits, this.order,
                next, this.indent, this.icons);
    }

    // Null when the key has no icon.
    public String iconOf(final String key) {
        return this.icons.get(key);
    }

    /**
     * A null icon removes the key, so iconOf then returns null for it.
     */
    public TooltipOverride withIcon(final String key, final String icon) {
        final Map<String, String> next = new LinkedHashMap<>(this.icons);
        if (icon == null) {
            next.remove(key);
        } else {
            next.put(key, icon);
        }
        return new TooltipOverride(this.header, this.lines, this.edits, this.order,
                this.detail, this.indent, next);
    }

    public int indentOf(final String key) {
        return this.indent.getOrDefault(key, 0);
    }

    // Clamped to [0, MAX_INDENT]; zero removes the key.
    public TooltipOverride withIndent(final String key, final int level) {
        final Map<String, Integer> next = new LinkedHashMap<>(this.indent);
        // A level of 7 is stored as 4, and -2 becomes 0 and removes the key, so indentOf reads it
        // as 0.
        final int clamped = Math.max(0, Math.min(MAX_INDENT, level));
        if (clamped == 0)
            next.remove(key);
        else
            next.put(key, clamped);
        return new TooltipOverride(this.header, this.lines, this.edits, this.order,
                this.detail, next, this.icons);
    }

    public String detailOf(final String key) {
        return this.detail.get(key);
    }

    // Ctrl lines show only in the detailed tooltip, brief lines only outside it.
    public boolean showsNow(final String key) {
        final String mode = this.detail.get(key);
        if (mode == null)
            return true;
        final boolean detailed = ItemTooltip.detailed();
        // A mode that is neither ctrl nor brief shows in both views.
        return DETAIL_CTRL.equals(mode) ? detailed : !DETAIL_BRIEF.equals(mode) || !detailed;
    }

    public static String addedKey(final int index) {
        return ADDED_PREFIX + index;
    }

    /**
     * Generated keys keep their order and added lines follow, so with two added lines the list
     * ends in +0, +1.
     */
    public List<String> naturalKeys(final List<String> generatedKeys) {
        final List<String> natural = new ArrayList<>(generatedKeys);
        for (int index = 0; index < this.lines.size(); index++)
            natural.add(addedKey(index));
        return natural;
    }

    // Keys named in the order come first; every other key is placed right after its nearest
    // preceding natural neighbour, or at the top if there is none.
    public List<String> ordered(final List<String> natural) {
        final List<String> result = new ArrayList<>();
        for (final String key : this.order) {
            if (natural.contains(key) && !result.contains(key))
                result.add(key);
        }
        for (int index = 0; index < natural.size(); index++) {
            final String key = natural.get(index);
            if (result.contains(key))
                continue;
            int at = 0;
            for (int back = index - 1; back >= 0; back--) {
                final int found = result.indexOf(natural.get(back));
                if (found >= 0) {
                    at = found + 1;
                    break;
                }
            }
            result.add(at, key);
        }
        return result;
    }

    /**
     * generated is read as a list of components whose positions line up with keys(), so both must
     * have the same length. Hidden lines never enter shown, so ordering only places lines that are
     * actually shown.
     */
    public List<class_2561> apply(final EffectLines generated, final Rewrite rewrite) {
        final List<String> keys = generated.keys();
        final List<class_2561> originals = new ArrayList<>(generated);
        final Map<String, class_2561> shown = new LinkedHashMap<>();
        for (int index = 0; index < originals.size(); index++) {
            final String key = keys.get(index);
            final String edit = this.edits.get(key);
            final String icon = this.icons.get(key);
            // An unedited line with an icon is rewritten through the line token.
            if (edit == null) {
                shown.put(key,
                        icon == null ? originals.get(index)
                                : rewrite.apply(LINE_TOKEN, originals.get(index), originals, icon));
            } else if (!edit.equals(HIDDEN)) {
                shown.put(key, rewrite.apply(edit, originals.get(index), originals, icon));
            }
        }
        // Added lines are rewritten with a null original, so their placeholders can only reach
        // generated lines through #n references.
        for (int index = 0; index < this.lines.size(); index++) {
            shown.put(addedKey(index),
                    rewrite.apply(this.lines.get(index), null, originals, this.icons.get(addedKey(index))));
        }

        final List<class_2561> result = new ArrayList<>(shown.size());
        boolean withheld = false;
        // The filtering happens after ordering, so a withheld line still takes part in placing its
        // neighbours.
        for (final String key : ordered(new ArrayList<>(shown.keySet()))) {
            if (!showsNow(key)) {
                // Only withheld ctrl lines set the flag; a brief line hidden in the detailed view
                // does not.
                withheld |= DETAIL_CTRL.equals(this.detail.get(key));
                continue;
            }
            result.add(indented(shown.get(key), indentOf(key)));
        }
        // When a ctrl line is withheld, the last shown line carries the mark.
        if (withheld && !result.isEmpty()) {
            final int last = result.size() - 1;
            final String mark = ItemTooltip.mark().getString();
            // The end check keeps a line that already ends with the mark from being marked twice.
            if (!result.get(last).getString().endsWith(mark)) {
                result.set(last, ItemTooltip.marked(result.get(last)));
            }
        }
        return result;
    }

    /**
     * Wraps once per level, so 0 returns the line unchanged and 2 wraps it twice.
     */
    public static class_2561 indented(final class_2561 line, final int levels) {
        class_2561 current = line;
        for (int level = 0; level < levels; level++) {
            current = TooltipGem.hang(current);
        }
        return current;
    }

    // A translatable whose fallback is the raw text itself.
    public static class_5250 text(final String raw) {
        return class_2561.method_48321(raw, raw);
    }

    public static class_5250 filled(final String raw,
                                    final class_2561 original,
                                    final List<class_2561> generated) {
        // The current language's text for the key, or the raw text when it names nothing.
        final String template = class_2477.method_10517().method_4679(raw, raw);
        final Matcher matcher = PLACEHOLDER.matcher(template);
        // Without any placeholder the raw text is returned as a translatable, not the looked-up
        // template.
        if (!matcher.find())
            return text(raw);
        final class_5250 result = class_2561.method_43473();
        int last = 0;
        // The find above moved the matcher past the first match; without the reset the first
        // placeholder would be copied into the output as plain text.
        matcher.reset();
        while (matcher.find()) {
            result.method_27693(template.substring(last, matcher.start()));
            result.method_10852(placeholder(
                    matcher.group(1), matcher.group(), original, generated));
            last = matcher.end();
        }
        return result.method_27693(template.substring(last));
    }

    /**
     * lineRef(3) gives {#3}.
     */
    public static String lineRef(final int number) {
        return wrap(lineName(number));
    }

    // The first translatable inside the line, or the line itself when there is none.
    public static class_2561 bodyOf(final class_2561 line) {
        final class_2561 found = translatableIn(line);
        return found == null ? line : found;
    }

    // The arguments of the line's first translatable, each styled like that translatable.
    public static List<class_2561> valuesOf(final class_2561 line) {
        final class_2561 body = translatableIn(line);
        if (!(body != null && body.method_10851() instanceof class_2588 format)) {
            return List.of();
        }
        final List<class_2561> slots =
                new ArrayList<>();
        // Arguments that are not components, such as numbers, become literal text through
        // String.valueOf.
        for (final Object argument : format.method_11023()) {
            final class_2561 value = argument instanceof class_2561 component
                    ? component
                    : class_2561.method_43470(String.valueOf(argument));
            slots.add(class_2561.method_43473()
                    .method_27696(body.method_10866())
                    .method_10852(value));
        }
        return slots;
    }

    // `#n` refers to generated line n and `#n.i` to its values; otherwise the name refers to the
    // original line or its values. Unresolvable references are kept as their token.
    private static class_2561 placeholder(final String name,
                                          final String token,
                                          final class_2561 original,
                                          final List<class_2561> generated) {
        if (name.startsWith(LINE_REF)) {
            final String[] parts = name.substring(LINE_REF.length()).split(Pattern.quote(VALUE_REF));
            // References are 1-based, so #2 reads generated index 1. #0, a number past the end, or
            // a null list keep the token as literal text.
            final int line = Integer.parseInt(parts[0]) - 1;
            if (generated == null || line < 0 || line >= generated.size()) {
                return class_2561.method_43470(token);
            }
            final class_2561 target = generated.get(line);
            return parts.length == 1 ? bodyOf(target).method_27661()
                    : valueAt(target, parts, FIRST_VALUE, token);
        }
        // Only #n references work without an original, as for added lines; {line} and value
        // references are then kept as their token.
        if (original == null) {
            return class_2561.method_43470(token);
        }
        if (LINE_PLACEHOLDER.equals(name)) {
            return bodyOf(original).method_27661();
        }
        // A name of 1.2 takes value 1 of the original and then value 2 inside that value.
        return valueAt(original, name.split(Pattern.quote(VALUE_REF)), 0, token);
    }

    /**
     * Each step descends into the first translatable of the current component, 1-based; any index
     * out of range returns the whole token as literal text. With from equal to the path length,
     * the line itself is returned.
     */
    private static class_2561 valueAt(final class_2561 line,
                                      final String[] path,
                                      final int from,
                                      final String token) {
        class_2561 current = line;
        for (int step = from; step < path.length; step++) {
            final List<class_2561> values = valuesOf(current);
            final int index = Integer.parseInt(path[step]) - 1;
            if (index < 0 || index >= values.size()) {
                return class_2561.method_43470(token);
            }
            current = values.get(index);
        }
        return current;
    }

    /**
     * Converts a 0-based index to the 1-based name references use: 0 gives 1.
     */
    public static String valueName(final int index) {
        return String.valueOf(index + 1);
    }

    public static String lineName(final int number) {
        return LINE_REF + number;
    }

    public static String under(final String parent, final String path) {
        return parent + VALUE_REF + path;
    }

    public static String nestedRef(final String parent, final int index) {
        return under(parent, valueName(index));
    }

    public static String wrap(final String reference) {
        return PLACEHOLDER_OPEN + reference + PLACEHOLDER_CLOSE;
    }

    // Replaces the line's first translatable with the body, keeping the surrounding structure;
    // null when the line has no translatable.
    public static class_2561 keepingStructure(final class_2561 original, final class_2561 body) {
        final class_2561 target = translatableIn(original);
        if (target == null) {
            return null;
        }
        // The body is wrapped in an empty component carrying the target's style, so the replaced
        // part keeps its formatting.
        return replaced(original, target,
                class_2561.method_43473().method_27696(target.method_10866()).method_10852(body));
    }

    // Copies the tree, swapping the target node (matched by identity) for the replacement.
    private static class_2561 replaced(final class_2561 node, final class_2561 target,
                                       final class_2561 replacement) {
        if (node == target) {
            return replacement;
        }
        // Siblings are rebuilt recursively, so the target may sit at any depth of the tree.
        final class_5250 copy = node.method_27662().method_10862(node.method_10866());
        for (final class_2561 sibling : node.method_10855()) {
            copy.method_10852(replaced(sibling, target, replacement));
        }
        return copy;
    }

    /**
     * Searches depth first, testing a node before its siblings, and returns the first translatable
     * found in that order.
     */
    private static class_2561 translatableIn(final class_2561 line) {
        if (line == null) {
            return null;
        }
        if (line.method_10851() instanceof class_2588) {
            return line;
        }
        for (final class_2561 sibling : line.method_10855()) {
            final class_2561 found = translatableIn(sibling);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Called with the template, the original line (null for added lines), every generated line and
     * the key's icon, which may be null.
     */
    public interface Rewrite {
        class_2561 apply(String template, class_2561 original, List<class_2561> generated, String icon);
    }
}
