/*
 * Shows a codec-encoded value as an editable JSON tree and hands the decoded result back to a
 * caller. The value is encoded once into `root`, and every edit changes `root` in place. After
 * each edit, `rebuild` flattens `root` into `rows`, leaving out folded paths and the inner fields
 * of scaled formulas. Rendering and clicking walk the same visible slice of `rows` with the same
 * geometry. A click on a row goes to the remove mark, a picker screen, the -/+ steppers, the
 * formula editor or the shared text box. `apply` strips blank list strings, parses the copy
 * through the codec and warns once about top-level keys the decoder dropped. It then passes the
 * result to the callback and returns to the parent screen.
 */
package net.jalvoto.combat_styles.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.equipment.ItemMatch;
import net.jalvoto.combat_styles.loot.DropEntry;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * A visual editor for a JSON tree read back through a codec. One column of rows you read straight
 * down. Click a +/x to grow or shrink, click a value and type. Numbers step with -/+ and can become
 * scaled formulas. Lists seed their new rows from the row above.
 */
public class EffectTreeScreen extends PanelScreen {

    /**
     * Panel geometry in pixels; the list area between HEADER and FOOTER fits eight 14 pixel rows,
     * since (232 - 58 - 4 - 46) / 14 rounds down to 8.
     */
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 232;
    private static final int PADDING = 10;
    private static final int HEADER = 46;
    private static final int FOOTER = 58;
    /**
     * Distance up from the panel bottom to the row where the shared value box sits.
     */
    private static final int ERROR_ROW = 46;
    private static final int ROW_HEIGHT = 14;
    private static final int INDENT = 10;
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int BUTTON_WIDTH = 68;
    private static final int BUTTON_HEIGHT = 18;
    private static final int STEP_WIDTH = 14;
    private static final int REMOVE_WIDTH = 12;
    /**
     * Widest a string value is drawn before it is trimmed.
     */
    private static final int EDIT_WIDTH = 78;

    private static final int COLOR_SHADE = 0xC4070606;
    private static final int COLOR_ROW_ALT = 0x12FFFFFF;
    private static final int COLOR_HEADING = 0xFFD9A959;
    private static final int COLOR_TEXT = 0xFFECE8E1;
    private static final int COLOR_MUTED = 0xFF938C7F;
    private static final int COLOR_ACCENT = 0xFF8FB3D9;
    private static final int COLOR_BAD = 0xFFD98A8A;
    private static final int COLOR_BRANCH = 0xFFB9A87F;
    private static final int COLOR_GOOD = 0xFF7FE8C0;

    private static final String KEY_TITLE = "screen.combat_styles.effect_tree";
    private static final String KEY_HINT = "screen.combat_styles.effect_tree_hint";
    /**
     * Space kept free left of the value column: it narrows the value box, and marks after a label
     * stop before reaching it.
     */
    private static final int VALUE_RESERVE = 64;
    private static final String KEY_ADD = "screen.combat_styles.add_field";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_INVALID = "screen.combat_styles.effect_invalid";
    private static final String KEY_EMPTY = "screen.combat_styles.effect_empty";
    private static final String KEY_CHOOSE = "screen.combat_styles.choice_choose";
    private static final String KEY_UNSET = "screen.combat_styles.choice_unset";
    private static final String KEY_ANY = "screen.combat_styles.choice_any";
    private static final String KEY_YES = "screen.combat_styles.toggle_yes";
    private static final String KEY_NO = "screen.combat_styles.toggle_no";
    private static final String CHOICE_MARK = " \u25be";
    private static final String KEY_NOT_NUMBER = "screen.combat_styles.effect_not_number";
    private static final int SCALE_WIDTH = 10;
    private static final int ADD_WIDTH = 12;
    /**
     * Offsets back from the last path segment: a number is a hook option when the segment one back
     * is "options" and the one three back is "custom", as in custom/x/options/y.
     */
    private static final int OPTIONS_OFFSET = 1;
    private static final int CUSTOM_OFFSET = 3;
    private static final String SCALE_GLYPH = "\u2197";
    private static final String PATH_SEPARATOR = "/";
    private static final float PERCENT = 100f;
    private static final String KEY_SCALE_MAKE = "screen.combat_styles.scaled_number_make";
    private static final String KEY_VALUE = "screen.combat_styles.field_value";
    private static final String KEY_VALUE_NAMED = "screen.combat_styles.field_value_named";
    private static final char ID_SEPARATOR = ':';
    private static final String KEY_SCALE_OPEN = "screen.combat_styles.scaled_number_open";
    private static final String KEY_SCALE_TITLE = "screen.combat_styles.scaled_number_title";
    private static final String KEY_SCALE_CRIT = "screen.combat_styles.scaled_number_crit";
    private static final String KEY_SCALE_CRIT_ADD = "screen.combat_styles.scaled_number_crit_add";
    private static final String KEY_SCALE_CRIT_GROUP = "screen.combat_styles.scaled_number_crit_group";
    private static final String KEY_SCALE_BASE = "screen.combat_styles.scaled_number_base";
    private static final String KEY_SCALE_ENTRY = "screen.combat_styles.scaled_number_entry";
    private static final String KEY_SCALE_STRONGEST = "screen.combat_styles.scaled_number_strongest";
    private static final String KEY_SCALE_MIN = "screen.combat_styles.scaled_number_min";
    private static final String KEY_SCALE_MAX = "screen.combat_styles.scaled_number_max";
    private static final String KEY_SCALE_STEP = "screen.combat_styles.scaled_number_step";
    private static final String KEY_SCALE_NOW = "screen.combat_styles.scaled_number_now";
    private static final String SCALED_FIELD_PREFIX = "field.combat_styles.scaled_number.";
    private static final String SCALED_HINT_PREFIX = "hint.combat_styles.scaled_number.";
    /**
     * A path with any of these segments never offers the formula glyph, even inside an on-hit
     * effect.
     */
    private static final Set<String> UNSCALABLE = Set.of("cooldown", "condition", "conditions", "requires");
    /**
     * Matches GLFW's Enter key code; 256, used below for cancelling, is GLFW's Escape.
     */
    private static final int KEY_ENTER = 257;

    /** What the tree decodes into, the value to fall back on, and who receives the result. */
    private record Binding<T>(Codec<T> codec, T fallback, Consumer<Optional<T>> onApply) {
    }

    private final class_2561 subtitle;
    /**
     * Held with a wildcard; `apply` passes it to the generic `applyWith` so the codec, fallback
     * and callback share one type.
     */
    private final Binding<?> binding;
    /**
     * Paths of folded rows; `flatten` hides their children, and `forget` clears a path together
     * with everything below it.
     */
    private final Set<String> collapsed = new HashSet<>();

    // What is being edited and what the tree may contain.
    private EffectSchema.Trigger trigger = EffectSchema.Trigger.ANY;
    private String schemaRoot = "";
    /**
     * Working copy of the value; always an object, because `encode` falls back to an empty one.
     * Edits change it in place until Apply parses a blank-stripped copy.
     */
    private JsonObject root;
    /**
     * Allowed paths and option sources, passed along to `EffectSchema` when fields are offered for
     * adding.
     */
    private EffectSchema.Context context = EffectSchema.Context.NONE;

    /**
     * Rows currently visible in the tree. A row's index here picks its stripe and, together with
     * `scroll`, decides which rows are drawn and hit-tested.
     */
    private List<JsonTreeModel.Node> rows = List.of();
    /**
     * The single text box shared by every row; it is shown only while `editingPath` names the
     * value being typed.
     */
    private class_342 valueBox;
    /**
     * Kept so a click on Back can leave even while an unparsable number holds the box open.
     */
    private PanelButton closeButton;
    /** Path of the value currently typed into the box, or null. */
    private String editingPath;
    /**
     * Message for a number that failed to parse; every click clears it, and it is drawn just above
     * the footer.
     */
    private String error;
    /**
     * The last dropped-key list the user was warned about; applying again with the same list goes
     * through.
     */
    private String acknowledged;
    /**
     * Tooltip lines picked during the row pass and drawn after the scissor is removed.
     */
    private List<class_2561> pendingTooltip;

    public EffectTreeScreen(class_437 parent,
            class_2561 subtitle,
            AffixEffects.OnHit current,
            Consumer<Optional<AffixEffects.OnHit>> onApply) {
        // A null effect starts the editor from the empty on-hit effect instead of an empty tree.
        this(parent, subtitle, AffixEffects.OnHit.CODEC, current == null ? AffixEffects.OnHit.EMPTY : current, onApply);
    }

    public <T> EffectTreeScreen(class_437 parent,
            class_2561 subtitle,
            Codec<T> codec, T current,
            Consumer<Optional<T>> onApply) {
        // Uses the generic effect-tree title when the caller gives none.
        this(parent, class_2561.method_43471(KEY_TITLE), subtitle, codec, current, onApply);
    }

    public <T> EffectTreeScreen(class_437 parent,
            class_2561 title,
            class_2561 subtitle,
            Codec<T> codec, T current,
            Consumer<Optional<T>> onApply) {
        super(title, parent, new Scrollbar(0x20FFFFFF, COLOR_ACCENT));
        this.subtitle = subtitle;
        this.binding = new Binding<>(codec, current, onApply);
        // Encoding happens here, so edits work on JSON and never touch `current`; `current` stays
        // only as the fallback for apply.
        this.root = encode(codec, current);
    }

    /**
     * Always returns an object, so `root` can be resolved by paths. A null value gives `{}`. A
     * failed encode is logged at debug level and gives its partial result if there is one, else
     * `{}`. A non-object result, such as a bare number, also becomes `{}`.
     */
    private static <T> JsonObject encode(Codec<T> codec, T value) {
        if (value == null) {
            return new JsonObject();
        }
        JsonElement encoded = codec
                .encodeStart(JsonOps.INSTANCE, value)
                .resultOrPartial(reason -> CombatStyles.LOGGER.debug("Effect encode failed: {}", reason))
                .orElse(new JsonObject());
        return encoded.isJsonObject() ? encoded.getAsJsonObject() : new JsonObject();
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        return PANEL_HEIGHT;
    }

    @Override
    protected void layout() {
        // The value box sits in the footer band, under the error line and above the buttons,
        // narrowed by VALUE_RESERVE.
        int listX = left + PADDING;
        int valueY = top + PANEL_HEIGHT - ERROR_ROW + 4;
        valueBox = new FieldBox(field_22793, listX, valueY, PANEL_WIDTH - PADDING * 3 - VALUE_RESERVE, ROW_HEIGHT,
                class_2561.method_43473());
        valueBox.method_1880(96);
        valueBox.method_1862(false);
        method_37063(valueBox);

        int bottom = top + PANEL_HEIGHT - BUTTON_HEIGHT - 6;
        // Add offers fields for the root object, path "".
        method_37063(PanelButton.of(class_2561.method_43471(KEY_ADD), button -> openAdd(""))
                .bounds(left + PADDING, bottom, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        // Back returns to the parent without calling the apply callback.
        closeButton = method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH * 2 - 6, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> apply())
                .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, bottom, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        // Rows are rebuilt whenever layout runs, so the list always reflects the current `root`.
        rebuild();
    }

    private void rebuild() {
        // Rows inside a formula are left out, because the whole formula shows as one number row.
        // The scroll is clamped afterwards, since removing or folding can shorten the list below
        // the current offset.
        rows = JsonTreeModel.flatten(root, collapsed).stream()
                .filter(node -> !insideScaled(node.path()))
                .toList();
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    /** Extra hover lines for fields that name a style, affix, entity or spell. */
    private static List<class_2561> referenceTooltip(JsonTreeModel.Node node) {
        if (node.value() == null || !node.value().isJsonPrimitive()) {
            return null;
        }
        String value = node.value().getAsString();
        if (value == null || value.isBlank()) {
            return null;
        }
        return switch (node.key()) {
            case "style_id", "substitute_style", "custom_style_id" -> RefTooltip.forStyle(value);
            case "affix_id", "affix" -> RefTooltip.forAffix(value, null);
            case "entity", "summon" -> RefTooltip.forEntity(value);
            case "spell" -> RefTooltip.forSpell(value);
            default -> null;
        };
    }

    /** Where a row lives in the schema tree. */
    private String schemaPathOf(JsonTreeModel.Node node) {
        return EffectSchema.join(schemaRoot, node.path());
    }

    /**
     * Rows directly under a scaled object take their labels from the scaled-number field keys,
     * with the prettified key as fallback text. Other rows use the schema path labels.
     */
    private class_2561 labelFor(JsonTreeModel.Node node) {
        if (scaledParent(node.path())) {
            return class_2561.method_48321(
                    SCALED_FIELD_PREFIX + node.key(), StyleText.prettify(node.key()));
        }
        return EffectLabels.labelFor(schemaPathOf(node), node.key());
    }

    private class_2561 hintFor(JsonTreeModel.Node node) {
        if (scaledParent(node.path())) {
            return class_2561.method_43471(SCALED_HINT_PREFIX + node.key());
        }
        return EffectLabels.hintFor(schemaPathOf(node), node.key());
    }

    /** True when the row sits directly under a scaled wrapper, so its key spells a formula field. */
    private boolean scaledParent(String path) {
        String parent = parentPathOf(path);
        return !parent.equals(path) && ScaledNumber.isScaled(JsonTreeModel.resolve(root, parent));
    }

    /** True when some ancestor has already been folded into a scaled wrapper, so the row is absorbed. */
    private boolean insideScaled(String path) {
        String walk = path;
        while (!walk.isEmpty()) {
            walk = parentPathOf(walk);
            if (!walk.isEmpty() && ScaledNumber.isScaled(JsonTreeModel.resolve(root, walk))) {
                return true;
            }
        }
        return false;
    }

    /** Whether this number may be turned into a formula. */
    private boolean scalable(JsonTreeModel.Node node) {
        if (node.kind() != JsonTreeModel.Kind.NUMBER || insideScaled(node.path())) {
            return false;
        }
        String[] parts = node.path().split(PATH_SEPARATOR);
        for (String part : parts) {
            if (UNSCALABLE.contains(part)) {
                return false;
            }
        }
        int last = parts.length - 1;
        boolean hookOption = last >= CUSTOM_OFFSET
                && "options".equals(parts[last - OPTIONS_OFFSET])
                && "custom".equals(parts[last - CUSTOM_OFFSET]);
        // Any "on_crit" or "on_no_crit" segment along the path makes the number scalable.
        boolean critPayload = Arrays.asList(parts).contains("on_crit")
                || Arrays.asList(parts).contains("on_no_crit");
        return hookOption || critPart(node)
                // Every number of an on-hit effect counts as scalable.
                || critPayload || binding.codec() == AffixEffects.OnHit.CODEC;
    }

    /** Chance and value of a crit block, found either under a {@code crit} key or at the root of a
     *  crit editor of its own. */
    private boolean critPart(JsonTreeModel.Node node) {
        if (!"chance".equals(node.key()) && !"value".equals(node.key())) {
            return false;
        }
        String parent = parentPathOf(node.path());
        return "crit".equals(keyOf(parent)) || parent.isEmpty() && "@scaled_number/crit".equals(schemaRoot);
    }

    /** The hover text for a node that is a formula: what base, what it rides on, and the crit block. */
    private List<class_2561> scaledTooltip(JsonTreeModel.Node node) {
        ScaledNumber number = ScaledNumber.parse(node.value()).orElse(null);
        if (number == null) {
            return List.of();
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(labelFor(node).method_27661().method_27692(class_124.field_1068));
        lines.add(class_2561.method_43469(KEY_SCALE_BASE, trimNumber(number.base()))
                .method_27692(class_124.field_1080));
        for (DamageSpec.ScalingEntry entry : number.by()) {
            lines.add(class_2561
                    .method_43469(KEY_SCALE_ENTRY, trimNumber(entry.perPoint()), StyleText.scalingSourceName(entry.source()))
                    .method_27692(class_124.field_1075));
        }
        if (number.mode() == DamageSpec.ScalingMode.STRONGEST && number.by().size() > 1) {
            lines.add(class_2561.method_43471(KEY_SCALE_STRONGEST)
                    .method_27692(class_124.field_1080));
        }
        number.min().ifPresent(floor -> lines.add(class_2561
                .method_43469(KEY_SCALE_MIN, trimNumber(floor.floatValue())).method_27692(class_124.field_1080)));
        number.max().ifPresent(ceiling -> lines.add(class_2561
                .method_43469(KEY_SCALE_MAX, trimNumber(ceiling.floatValue())).method_27692(class_124.field_1080)));
        number.step().ifPresent(stepSize -> lines.add(class_2561
                .method_43469(KEY_SCALE_STEP, trimNumber(stepSize.floatValue())).method_27692(class_124.field_1080)));
        number.crit().ifPresent(crit -> {
            // The viewer may be null; `chanceFor` and `valueFor` then get null.
            class_1657 viewer = field_22787 == null ? null : field_22787.field_1724;
            boolean addValue = crit.modeOrDefault() == ScaledNumber.Crit.Mode.ADD_VALUE;
            lines.add(class_2561.method_43469(
                            addValue ? KEY_SCALE_CRIT_ADD : KEY_SCALE_CRIT,
                            trimNumber(crit.chanceFor(viewer) * PERCENT),
                            trimNumber(crit.valueFor(viewer)))
                    .method_27692(class_124.field_1065));
            crit.group().ifPresent(group -> lines.add(class_2561
                    .method_43469(KEY_SCALE_CRIT_GROUP, group).method_27692(class_124.field_1065)));
        });
        // The current value is shown only when there is a player to resolve the formula against.
        if (field_22787 != null && field_22787.field_1724 != null) {
            lines.add(class_2561.method_43469(
                    KEY_SCALE_NOW, trimNumber(number.resolve(field_22787.field_1724)))
                    .method_27692(class_124.field_1060));
        }
        lines.add(class_2561.method_43471(KEY_SCALE_OPEN)
                .method_27692(class_124.field_1063));
        return lines;
    }

    /**
     * The hover box is SCALE_WIDTH by REMOVE_WIDTH at the same spot `clickNumber` tests, so the
     * highlight matches the clickable area.
     */
    private void drawGlyph(class_332 graphics, int x, int y, String glyph,
            int colour, int mouseX, int mouseY) {
        boolean inside = ScreenDraw.isWithin(mouseX, mouseY, x, y + 1, SCALE_WIDTH, REMOVE_WIDTH);
        graphics.method_51433(field_22793, glyph, x + SCALE_WIDTH / 2 - field_22793.method_1727(glyph) / 2, y + 3,
                inside ? COLOR_ACCENT : colour, false);
    }

    /** X of the formula glyph, left of the -/+ steppers. */
    private int scaleX(int valueRight) {
        return valueRight - STEP_WIDTH * 2 - 4 - SCALE_WIDTH - 2;
    }

    /** The name the value resolves to: a drop entry reads as its item, anything holding an id reads
     *  as its name with the raw id beside it. */
    private class_2561 valueLine(JsonTreeModel.Node node) {
        JsonElement value = node.value();
        // In a drop pool, a "stack" object is turned into a real item stack through `DropEntry`,
        // using the registries of field_1687. The line then shows that stack's name, or nothing
        // when the stack comes out empty.
        if ("@drop_pool".equals(schemaRoot) && "stack".equals(node.key())
                && value != null && value.isJsonObject() && field_22787 != null && field_22787.field_1687 != null) {
            class_1799 stack = new DropEntry(
                    Optional.empty(), Optional.of(value.getAsJsonObject()), DropEntry.DEFAULT_WEIGHT, Map.of(), true)
                    .create(field_22787.field_1687.method_30349());
            return stack.method_7960() ? null
                    : class_2561.method_43469(KEY_VALUE, stack.method_7964())
                    .method_27692(class_124.field_1075);
        }
        // Booleans, objects and arrays get no value line, and neither do blank strings.
        if (value == null || !value.isJsonPrimitive() || value.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        String raw = value.getAsString();
        if (raw.isBlank()) {
            return null;
        }
        // Only strings with a colon after the first character are looked up as ids.
        // "minecraft:zombie" resolves, while ":x" and "zombie" are shown as typed. A resolved name
        // different from the raw text is shown together with the raw id.
        String resolved = raw.indexOf(ID_SEPARATOR) > 0 ? StyleText.choiceName(raw).getString() : raw;
        class_2561 shown = resolved.isBlank() || resolved.equals(raw)
                ? class_2561.method_43470(raw)
                : class_2561.method_43469(KEY_VALUE_NAMED, resolved, raw);
        return class_2561.method_43469(KEY_VALUE, shown)
                .method_27692(class_124.field_1075);
    }

    /** Hover text: what the thing is, what it carries, and what happens when you touch it. */
    private List<class_2561> tooltipFor(JsonTreeModel.Node node) {
        // A formula row gets the formula tooltip only, with no dependency, hint or reference
        // lines.
        if (ScaledNumber.isScaled(node.value())) {
            return scaledTooltip(node);
        }
        List<class_2561> lines = new ArrayList<>(
                FieldDependency.lines(EffectSchema.join(schemaRoot, node.path()), node.key()));
        class_2561 hint = hintFor(node);
        class_2561 value = valueLine(node);
        // The label heads the tooltip only when a value line or a hint follows; dependency lines
        // on their own come without a title.
        if (hint != null || value != null) {
            lines.add(labelFor(node).method_27661().method_27692(class_124.field_1068));
        }
        if (value != null) {
            lines.add(value);
        }
        if (hint != null) {
            lines.add(hint.method_27661().method_27692(class_124.field_1080));
        }
        List<class_2561> reference = referenceTooltip(node);
        if (reference != null) {
            lines.addAll(reference);
        }
        lines.addAll(FieldDependency.related(schemaPathOf(node), node.key(), root));
        lines.addAll(FieldUses.lines(schemaRoot, node, root));
        if (scalable(node)) {
            lines.add(class_2561.method_43471(KEY_SCALE_MAKE)
                    .method_27692(class_124.field_1063));
        }
        // Null means no tooltip, the same as an empty list to the renderer.
        return lines.isEmpty() ? null : lines;
    }

    /**
     * The with methods return this so they can be chained after the constructor; a null argument
     * falls back to ANY or "".
     */
    public EffectTreeScreen withTrigger(EffectSchema.Trigger value) {
        this.trigger = value == null ? EffectSchema.Trigger.ANY : value;
        return this;
    }

    public EffectTreeScreen withSchema(String value) {
        this.schemaRoot = value == null ? "" : value;
        return this;
    }

    public EffectTreeScreen withAllowed(List<String> paths) {
        // The list is copied, so later changes to the caller's list do not reach the context; null
        // is passed on unchanged.
        this.context = context.withAllowed(paths == null ? null : List.copyOf(paths));
        return this;
    }

    /** Passes an option source on to the schema context. */
    public EffectTreeScreen withOptionSource(String selector, String value, String scope) {
        this.context = context.withSource(selector, value, scope);
        return this;
    }

    /**
     * Path "" means the root object. When the schema offers nothing at the path, no picker opens.
     */
    private void openAdd(String path) {
        List<EffectSchema.Template> options =
                EffectSchema.addableAt(schemaRoot, path, root, trigger, context);
        if (options.isEmpty()) {
            return;
        }
        field_22787.method_1507(new EffectFieldPickerScreen(this, EffectSchema.join(schemaRoot, path), options, template -> {
            // The parent is resolved again when a template is picked. Only an object accepts the
            // field, and it gets a deep copy so two adds of the same template share no JSON.
            JsonElement parent = JsonTreeModel.resolve(root, path);
            if (parent != null && parent.isJsonObject()) {
                parent.getAsJsonObject().add(template.key(), template.value().deepCopy());
                // The target object is unfolded so the new field is visible.
                collapsed.remove(path);
            }
            rebuild();
        }));
    }

    private void apply() {
        applyWith(binding);
    }

    /**
     * A parse error opens the error screen and leaves `root` and this screen as they were, so the
     * user can fix the tree and apply again.
     */
    private <T> void applyWith(Binding<T> bound) {
        JsonObject saving = withoutBlankEntries(root).getAsJsonObject();
        DataResult<T> result = bound.codec()
                .parse(JsonOps.INSTANCE, saving);
        if (result.error().isPresent()) {
            String raw = result.error().get().message();
            field_22787.method_1507(new SchemaErrorScreen(this, SchemaError.causeOf(raw), SchemaError.whyOf(raw)));
            return;
        }
        // Decoders ignore keys they do not know; warn once instead of silently saving less than
        // the screen shows.
        T parsed = result.result().orElse(bound.fallback());
        // The warning appears once per distinct list. A second apply with the same dropped keys
        // goes through, while a different list warns again.
        String dropped = droppedKeys(bound, saving, parsed);
        if (dropped != null && !dropped.equals(acknowledged)) {
            acknowledged = dropped;
            field_22787.method_1507(new SchemaErrorScreen(this, SchemaError.droppedCause(dropped), SchemaError.droppedWhy()));
            return;
        }
        // An empty object reports empty instead of a decoded default, so the caller can tell
        // "nothing set" apart from a value.
        bound.onApply().accept(saving.isEmpty() ? Optional.empty() : Optional.of(parsed));
        field_22787.method_1507(parent);
    }

    /** The top-level keys that were written down and did not make it into the result, mattering ones only. */
    private <T> String droppedKeys(Binding<T> bound, JsonObject saving, T parsed) {
        JsonObject encoded = encode(bound.codec(), parsed);
        StringBuilder dropped = new StringBuilder();
        for (String key : saving.keySet()) {
            if (!encoded.has(key) && !omittedAsDefault(bound, saving, key, parsed)) {
                if (!dropped.isEmpty()) {
                    dropped.append(", ");
                }
                dropped.append(key);
            }
        }
        return dropped.isEmpty() ? null : dropped.toString();
    }

    /** A key missing from the encoded result may only have held the field's default value. To
     *  tell, drop the key, parse again and see whether the outcome changes. */
    private <T> boolean omittedAsDefault(Binding<T> bound, JsonObject saving, String key, T parsed) {
        if (!EffectSchema.knowsField(schemaRoot, key)) {
            return false;
        }
        JsonObject without = saving.deepCopy();
        without.remove(key);
        return bound.codec().parse(JsonOps.INSTANCE, without)
                .result().map(parsed::equals).orElse(false);
    }

    // --- Rendering -------------------------------------------------------

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        return top + PANEL_HEIGHT - FOOTER - 4;
    }

    @Override
    protected int visibleRows() {
        // At least one row, even if the panel were shorter than a row.
        return Math.max(1, (listBottom() - listTop()) / ROW_HEIGHT);
    }

    @Override
    protected int maxScroll() {
        // Zero when every row fits, so `scroll` stays 0.
        return Math.max(0, rows.size() - visibleRows());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // The shade is drawn over the whole screen after super renders, and the panel and list are
        // then drawn on top of it.
        graphics.method_25294(0, 0, field_22789, field_22790, COLOR_SHADE);

        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        graphics.method_51439(field_22793, field_22785, left + PADDING, top + PADDING - 1, COLOR_HEADING, false);
        graphics.method_51439(field_22793, subtitle, left + PADDING, top + PADDING + 11, COLOR_TEXT, false);
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT),
                left + PADDING, top + PADDING + 22, COLOR_MUTED, false);

        int listX = left + PADDING;
        int innerWidth = PANEL_WIDTH - PADDING * 2;
        ScreenDraw.sunken(graphics, listX - 2, listTop() - 2, innerWidth + 2, listBottom() - listTop() + 4);

        if (rows.isEmpty()) {
            graphics.method_51439(field_22793, class_2561.method_43471(KEY_EMPTY),
                    listX + 6, listTop() + 6, COLOR_MUTED, false);
        }

        // Rows are clipped to the sunken list box, so text that reaches past the edges is cut off.
        graphics.method_44379(listX - 2, listTop() - 2, listX + innerWidth, listBottom() + 2);
        int y = listTop();
        // Only the rows from `scroll` up to the visible count are drawn; the click handler loops
        // over the same window.
        int last = Math.min(rows.size(), scroll + visibleRows());
        List<class_2561> hoverTip = null;
        // Rows ignore the mouse while it is over the scrollbar.
        boolean overBar = scrollbar.isOverTrack(mouseX, mouseY);
        // Integer.MIN_VALUE puts the mouse far outside every row's hover boxes, so no control
        // lights up while the pointer is on the bar.
        int rowMouseX = overBar ? Integer.MIN_VALUE : mouseX;
        for (int i = scroll; i < last; i++) {
            JsonTreeModel.Node node = rows.get(i);
            renderRow(graphics, node, i, listX, y, innerWidth, rowMouseX, mouseY);
            if (!overBar && ScreenDraw.isWithin(mouseX, mouseY, listX, y, innerWidth, ROW_HEIGHT)) {
                // Rows do not overlap, so at most one row matches and supplies the tooltip.
                hoverTip = tooltipFor(node);
            }
            y += ROW_HEIGHT;
        }
        graphics.method_44380();
        // Drawn after the scissor is lifted, so the tip is not clipped to the list.
        pendingTooltip = hoverTip;

        scrollbar.render(graphics, listX + innerWidth - SCROLLBAR_WIDTH - 1, listTop(), listBottom(),
                scroll, maxScroll(), rows.size(), visibleRows());

        // A failed number parse shows here until the next click clears `error`.
        if (error != null) {
            ScreenDraw.drawTrimmed(graphics, field_22793, class_2561.method_43471(KEY_INVALID).getString()
                            + " " + error,
                    listX, top + PANEL_HEIGHT - FOOTER + 2, innerWidth, COLOR_BAD);
        }

        if (pendingTooltip != null && !pendingTooltip.isEmpty()) {
            ScreenDraw.tooltip(graphics, field_22793, pendingTooltip, mouseX, mouseY);
        }

        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    private void renderRow(class_332 graphics, JsonTreeModel.Node node, int index,
            int x, int y, int width, int mouseX, int mouseY) {
        // Stripes follow the absolute row index, so they stay on the same rows while scrolling.
        if ((index & 1) == 1) {
            graphics.method_25294(x, y, x + width - SCROLLBAR_WIDTH - 2, y + ROW_HEIGHT, COLOR_ROW_ALT);
        }

        int indent = x + 4 + node.depth() * INDENT;
        // A formula is a JSON object but is drawn as one number, so it gets no fold marker and is
        // not treated as a branch.
        boolean scaledValue = ScaledNumber.isScaled(node.value());
        boolean branch = node.expandable() && !scaledValue;
        if (branch) {
            // "+" marks a folded branch and "-" an open one; the label then moves 8 pixels to the
            // right.
            String marker = collapsed.contains(node.path()) ? "+" : "-";
            graphics.method_51433(field_22793, marker, indent, y + 3, COLOR_MUTED, false);
            indent += 8;
        }

        class_2561 label = labelFor(node);
        graphics.method_51439(field_22793, label, indent, y + 3, branch ? COLOR_BRANCH : COLOR_TEXT, false);

        // Marks sit just outside the name, so the tree shows what is live without opening anything.
        // Capped by position: deep branches leave no room and must never overdraw values.
        int right = x + width - SCROLLBAR_WIDTH - 6;
        // Marks start 4 pixels after the label and are 2 pixels apart; the loop stops at the first
        // mark that would reach the space kept for values.
        int markX = indent + field_22793.method_27525(label) + 4;
        for (FieldDependency.Marker marker : FieldDependency.markers(EffectSchema.join(schemaRoot, node.path()), node.key())) {
            int markWidth = field_22793.method_1727(marker.glyph());
            if (markX + markWidth >= right - VALUE_RESERVE) {
                break;
            }
            graphics.method_51433(field_22793, marker.glyph(), markX, y + 3, marker.color(), false);
            markX += markWidth + 2;
        }

        // The remove x sits at the right edge of every row.
        boolean removable = node.depth() >= 0;
        if (removable) {
            boolean near = ScreenDraw.isWithin(mouseX, mouseY, right - REMOVE_WIDTH, y + 1, REMOVE_WIDTH, REMOVE_WIDTH);
            graphics.method_51433(field_22793, "x", right - REMOVE_WIDTH + 3, y + 3,
                    near ? COLOR_BAD : COLOR_MUTED, false);
        }

        // All value controls are right-aligned to this edge, 4 pixels left of the remove box.
        int valueRight = right - REMOVE_WIDTH - 4;
        if (scaledValue) {
            // While its base is being typed, a formula row draws nothing more; its value is in the
            // box.
            if (editingScaled(node)) {
                return;
            }
            drawNumber(graphics, node, scaledBase(node), y, valueRight, mouseX, mouseY, true);
            return;
        }
        // Branches show a count or "any" summary, plus an add mark to its left when `canGrow`
        // allows it. The click handler measures the summary width the same way to find that mark.
        if (node.expandable()) {
            String summary = summaryOf(node);
            int summaryLeft = valueRight - field_22793.method_1727(summary);
            graphics.method_51433(field_22793, summary, summaryLeft, y + 3, COLOR_MUTED, false);
            // + right beside the count adds an entry.
            int controls = summaryLeft;
            if (canGrow(node)) {
                boolean near = ScreenDraw.isWithin(mouseX, mouseY, controls - ADD_WIDTH - 4, y + 1, ADD_WIDTH, REMOVE_WIDTH);
                graphics.method_51433(field_22793, "+", controls - ADD_WIDTH - 1, y + 3,
                        near ? COLOR_ACCENT : COLOR_MUTED, false);
            }
            return;
        }
        if (node.path().equals(editingPath)) {
            // The value is shown in the edit box.
            return;
        }
        if (node.kind() == JsonTreeModel.Kind.BOOLEAN) {
            boolean value = node.value().getAsBoolean();
            // The toggle reacts to a fixed 30 pixel area ending at valueRight, while the outline
            // follows the width of the yes/no text.
            boolean hover = ScreenDraw.isWithin(mouseX, mouseY, valueRight - 30, y + 1, 30, REMOVE_WIDTH);
            class_2561 shown = class_2561.method_43471(value ? KEY_YES : KEY_NO);
            if (hover) {
                outlineIfHovered(graphics, valueRight - field_22793.method_27525(shown), y,
                        field_22793.method_27525(shown), mouseX, mouseY);
            }
            graphics.method_51439(field_22793, shown, valueRight - field_22793.method_27525(shown), y + 3,
                    hover ? COLOR_ACCENT : value ? COLOR_GOOD : COLOR_MUTED, false);
            return;
        }
        if (node.kind() == JsonTreeModel.Kind.NUMBER) {
            drawNumber(graphics, node, node.value().getAsDouble(), y, valueRight, mouseX, mouseY, false);
            return;
        }

        // Anything left is a string; blank strings read as choose or unset in the branch colour so
        // missing values stand out.
        String raw = node.value().getAsString();
        boolean hasChoices = !EffectChoices.choicesFor(EffectSchema.join(schemaRoot, node.path()), node.key()).isEmpty();
        boolean blank = raw == null || raw.isBlank();
        // A value equal to the field's dedicated any value is shown as the localized "any" instead
        // of the raw string.
        boolean any = !blank && raw.equals(EffectChoices.anyValueFor(schemaPathOf(node), node.key()));
        String shown = blank
                ? class_2561.method_43471(hasChoices ? KEY_CHOOSE : KEY_UNSET).getString()
                : ScreenDraw.trim(field_22793, any
                        ? class_2561.method_43471(KEY_ANY).getString()
                        : raw, EDIT_WIDTH);
        // The choice mark is added only to set values with choices, and after trimming, so it is
        // never cut off.
        if (!blank && hasChoices) {
            shown = shown + CHOICE_MARK;
        }
        int stringLeft = valueRight - field_22793.method_1727(shown);
        outlineIfHovered(graphics, stringLeft, y, field_22793.method_1727(shown), mouseX, mouseY);
        graphics.method_51433(field_22793, shown, stringLeft, y + 3, blank ? COLOR_BRANCH : COLOR_MUTED, false);
    }

    /** The numeric column: formula glyph when scalable, the number itself, and -/+ steppers at the
     *  right edge. */
    private void drawNumber(class_332 graphics, JsonTreeModel.Node node, double value,
            int y, int valueRight, int mouseX, int mouseY, boolean scaled) {
        String shown = trimNumber(value);
        boolean canScale = scaled || scalable(node);
        if (canScale) {
            drawGlyph(graphics, scaleX(valueRight), y, SCALE_GLYPH,
                    scaled ? COLOR_ACCENT : COLOR_MUTED, mouseX, mouseY);
        }
        int numberLeft = (canScale ? scaleX(valueRight) - 2 : valueRight - STEP_WIDTH * 2 - 8)
                - field_22793.method_1727(shown);
        outlineIfHovered(graphics, numberLeft, y, field_22793.method_1727(shown), mouseX, mouseY);
        graphics.method_51433(field_22793, shown, numberLeft, y + 3, scaled ? COLOR_ACCENT : COLOR_TEXT, false);
        drawStep(graphics, valueRight - STEP_WIDTH * 2 - 4, y, "-", mouseX, mouseY);
        drawStep(graphics, valueRight - STEP_WIDTH, y, "+", mouseX, mouseY);
    }

    /**
     * A formula keeps its base under "scaled". Typing and stepping target that child, so the
     * formula's other fields are left alone.
     */
    private static String scaledBasePath(JsonTreeModel.Node node) {
        return node.path() + "/scaled";
    }

    /**
     * Reads the base the way `renderRow` and the click handler expect it: as the "scaled" member
     * of the row's object.
     */
    private static double scaledBase(JsonTreeModel.Node node) {
        return node.value().getAsJsonObject().get("scaled").getAsDouble();
    }

    /**
     * True while the box edits this formula's base instead of a plain value.
     */
    private boolean editingScaled(JsonTreeModel.Node node) {
        return scaledBasePath(node).equals(editingPath);
    }

    /** Frames a value when the mouse is over it. */
    private void outlineIfHovered(class_332 graphics, int textLeft, int y,
            int textWidth, int mouseX, int mouseY) {
        ScreenDraw.hoverField(graphics, textLeft, y + 1, textWidth, REMOVE_WIDTH, mouseX, mouseY);
    }

    private void drawStep(class_332 graphics, int x, int y, String label,
            int mouseX, int mouseY) {
        boolean inside = ScreenDraw.isWithin(mouseX, mouseY, x, y + 1, STEP_WIDTH, REMOVE_WIDTH);
        // The stepper background brightens from 0x20 to 0x40 alpha under the mouse.
        graphics.method_25294(x, y + 1, x + STEP_WIDTH, y + ROW_HEIGHT - 1, inside ? 0x40FFFFFF : 0x20FFFFFF);
        graphics.method_51433(field_22793, label, x + STEP_WIDTH / 2 - field_22793.method_1727(label) / 2, y + 3,
                inside ? COLOR_ACCENT : COLOR_TEXT, false);
    }

    /** Whole numbers without a fraction, anything else to three places. */
    private static String trimNumber(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1_000_000_000) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.3f", value);
    }

    // --- Editing ---------------------------------------------------------

    /** Whole numbers without a fraction, anything else in full for editing. */
    private static String exactNumber(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1_000_000_000) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * Numbers must parse as a double; on failure `error` is set and `editingPath` stays, so the
     * box stays open with the text as typed. Any other value is written as a string, blank
     * included. A successful commit hides the box, drops focus and rebuilds.
     */
    private void commitEdit() {
        if (editingPath == null) {
            return;
        }
        JsonElement existing = JsonTreeModel.resolve(root, editingPath);
        String raw = valueBox.method_1882();
        if (existing != null && existing.isJsonPrimitive() && existing.getAsJsonPrimitive().isNumber()) {
            try {
                JsonTreeModel.set(root, editingPath, new JsonPrimitive(Double.parseDouble(raw)));
            } catch (NumberFormatException unusable) {
                error = class_2561.method_43469(KEY_NOT_NUMBER, raw).getString();
                return;
            }
        } else {
            JsonTreeModel.set(root, editingPath, new JsonPrimitive(raw));
        }
        editingPath = null;
        valueBox.method_1862(false);
        method_25395(null);
        rebuild();
    }

    private void beginEdit(JsonTreeModel.Node node) {
        // Only number and string rows reach here; numbers start with their exact text.
        beginEdit(node.path(), node.kind() == JsonTreeModel.Kind.NUMBER
                ? exactNumber(node.value().getAsDouble())
                : node.value().getAsString());
    }

    private void beginEdit(String path, String text) {
        // The path is set before the box is shown, so the next render hides that row's value.
        editingPath = path;
        valueBox.method_1862(true);
        valueBox.method_1852(text);
        valueBox.method_25365(true);
        method_25395(valueBox);
    }

    /** Adds a drop pool entry from a picked stack. */
    private boolean openDropEntryPicker(JsonTreeModel.Node node) {
        if (!"@drop_pool".equals(schemaRoot) || !"entries".equals(node.path())
                || !node.value().isJsonArray()) {
            return false;
        }
        JsonArray entries = node.value().getAsJsonArray();
        field_22787.method_1507(MatchTargetScreen.forStack(this, picked -> {
            JsonObject entry = new JsonObject();
            writeDropItem(entry, picked);
            entries.add(entry);
            collapsed.remove(node.path());
            rebuild();
        }));
        return true;
    }

    /** Replaces the item of a single drop entry. */
    private boolean openDropItemPicker(JsonTreeModel.Node node) {
        // Any "item" row in a drop pool opens the stack picker; its parent object is the entry
        // that gets rewritten.
        if (!"@drop_pool".equals(schemaRoot) || !"item".equals(node.key())) {
            return false;
        }
        JsonObject entry = JsonTreeModel.objectAt(root, parentPathOf(node.path()));
        if (entry == null) {
            return false;
        }
        field_22787.method_1507(MatchTargetScreen.forStack(this, picked -> {
            writeDropItem(entry, picked);
            rebuild();
        }));
        return true;
    }

    /** Prefers the exact stack, so names, enchantments and other components survive the round trip.
     *  The item id is the fallback when the stack has no components or cannot be encoded. */
    private void writeDropItem(JsonObject entry, class_1799 picked) {
        // Both keys are cleared first, so an entry never holds both "item" and "stack" afterwards.
        entry.remove("item");
        entry.remove("stack");
        // The stack is encoded only when it has component changes and field_1687 is present; an
        // encode that gives nothing also ends with the plain id from class_7923.field_41178.
        JsonObject stack = picked.method_57380().method_57848() || field_22787.field_1687 == null
                ? null
                : DropEntry.encodeStack(picked, field_22787.field_1687.method_30349()).orElse(null);
        if (stack != null) {
            entry.add("stack", stack);
        } else {
            entry.addProperty("item", class_7923.field_41178
                    .method_10221(picked.method_7909()).toString());
        }
    }

    /** A summon's equipment slot holds a single item id, picked for that slot. */
    private boolean openSlotPicker(JsonTreeModel.Node node) {
        // Only primitive values whose key names a summon slot and whose parent key is "equipment"
        // get the slot picker.
        if (!EffectSchema.SUMMON_SLOTS.contains(node.key())
                || !"equipment".equals(keyOf(parentPathOf(node.path())))
                || !node.value().isJsonPrimitive()) {
            return false;
        }
        // The row key is turned into the slot by name, so the key must be one of SUMMON_SLOTS
        // (checked above).
        class_1304 slot = class_1304.method_5924(node.key());
        field_22787.method_1507(MatchTargetScreen.forSlot(this, slot, node.value().getAsString(), picked -> {
            // Emptying a slot takes the row out.
            if (picked.isEmpty()) {
                JsonTreeModel.remove(root, node.path());
            } else {
                JsonTreeModel.set(root, node.path(), new JsonPrimitive(picked));
            }
            rebuild();
        }));
        return true;
    }

    /** Item fields get the filter board, not a list rows have to be typed into. */
    private boolean openMatchTargets(JsonTreeModel.Node node) {
        String listPath = node.value().isJsonArray() ? node.path() : parentPathOf(node.path());
        if (!node.value().isJsonArray() && !(JsonTreeModel.resolve(root, listPath) instanceof JsonArray)) {
            return false;
        }
        String listKey = keyOf(listPath);
        ItemMatch.Lists lists =
                EffectSchema.matchListsAt(EffectSchema.join(schemaRoot, listPath), listKey);
        JsonObject owner = JsonTreeModel.objectAt(root, parentPathOf(listPath));
        if (lists == null || owner == null) {
            return false;
        }
        List<String> items = stringsOf(owner, lists.items());
        List<String> tags = stringsOf(owner, lists.tags());
        List<String> categories = stringsOf(owner, lists.categories());
        // The tab that opens matches the list that was clicked; the items list and any other list
        // open on the inventory tab.
        MatchTargetScreen.Tab opening = listKey.equals(lists.tags()) ? MatchTargetScreen.Tab.TAGS
                : listKey.equals(lists.categories()) ? MatchTargetScreen.Tab.CATEGORIES
                : MatchTargetScreen.Tab.INVENTORY;
        MatchTargetScreen picker = new MatchTargetScreen(this, items, tags, categories, opening, () -> {
            owner.add(lists.items(), arrayOf(items));
            owner.add(lists.tags(), arrayOf(tags));
            owner.add(lists.categories(), arrayOf(categories));
        });
        // Empty lists mean "match anything" only for ItemMatch.PICK.
        if (lists == ItemMatch.PICK) {
            picker.emptyMeansAny();
        }
        field_22787.method_1507(picker);
        return true;
    }

    /** Offers an "any" choice where the field has one: an empty list, a dedicated any value, or the
     *  field being absent. */
    private void offerAny(ChoicePickerScreen picker, JsonTreeModel.Node node) {
        String listPath = parentPathOf(node.path());
        JsonElement parent = JsonTreeModel.resolve(root, listPath);
        if (parent instanceof JsonArray array
                && EffectChoices.anyWhenEmpty(EffectSchema.join(schemaRoot, listPath), keyOf(listPath))) {
            picker.offeringAny(stringsOf(array).isEmpty(), () -> {
                // The lists that go together with this one are emptied as well.
                JsonObject owner = JsonTreeModel.objectAt(root, parentPathOf(listPath));
                for (String key : EffectChoices.anyTogetherWith(keyOf(listPath))) {
                    // Only related lists the owner already has are emptied; none is created.
                    if (owner != null && owner.has(key)) {
                        owner.add(key, new JsonArray());
                    }
                }
                rebuild();
            });
            return;
        }
        String anyValue = EffectChoices.anyValueFor(schemaPathOf(node), node.key());
        if (anyValue != null) {
            picker.offeringAny(anyValue.equals(node.value().getAsString()), () -> {
                JsonTreeModel.set(root, node.path(), new JsonPrimitive(anyValue));
                rebuild();
            });
            return;
        }
        if (EffectChoices.anyWhenAbsent(schemaPathOf(node), node.key())) {
            picker.offeringAny(node.value().getAsString().isBlank(), () -> {
                JsonTreeModel.remove(root, node.path());
                // Fold state under the removed path is cleared, so a field added there later opens
                // unfolded.
                forget(node.path());
                rebuild();
            });
        }
    }

    // --- Mutation helpers ------------------------------------------------

    private String summaryOf(JsonTreeModel.Node node) {
        if (node.value().isJsonObject()) {
            return "{" + node.value().getAsJsonObject().size() + "}";
        }
        JsonArray array = node.value().getAsJsonArray();
        // Because `stringsOf` skips blanks, ["", ""] reads as empty and can show "any" although
        // the list has two rows.
        if (stringsOf(array).isEmpty()
                && EffectChoices.anyWhenEmpty(schemaPathOf(node), node.key()) || picksAnyItem(node)) {
            return class_2561.method_43471(KEY_ANY).getString();
        }
        return "[" + array.size() + "]";
    }

    /** An item pick with every list empty matches everything, so the summary says so. */
    private boolean picksAnyItem(JsonTreeModel.Node node) {
        ItemMatch.Lists lists =
                EffectSchema.matchListsAt(schemaPathOf(node), node.key());
        JsonObject owner = JsonTreeModel.objectAt(root, parentPathOf(node.path()));
        return lists == ItemMatch.PICK && owner != null
                && stringsOf(owner, lists.items()).isEmpty()
                && stringsOf(owner, lists.tags()).isEmpty()
                && stringsOf(owner, lists.categories()).isEmpty();
    }

    /**
     * Objects, arrays and blank strings are skipped; numbers and booleans are kept as their text.
     */
    private static List<String> stringsOf(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement entry : array) {
            if (entry.isJsonPrimitive() && !entry.getAsString().isBlank()) {
                values.add(entry.getAsString());
            }
        }
        return values;
    }

    /** Copies the tree without blank strings in lists, before it is handed to a decoder. */
    private static JsonElement withoutBlankEntries(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), withoutBlankEntries(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement entry : element.getAsJsonArray()) {
                boolean blank = entry.isJsonPrimitive() && entry.getAsJsonPrimitive().isString()
                        && entry.getAsString().isBlank();
                if (!blank) {
                    copy.add(withoutBlankEntries(entry));
                }
            }
            return copy;
        }
        return element.deepCopy();
    }

    /**
     * "a/b/c" gives "a/b", and "a" gives "", the root.
     */
    private static String parentPathOf(String path) {
        int cut = path.lastIndexOf('/');
        return cut < 0 ? "" : path.substring(0, cut);
    }

    /**
     * "a/b/c" gives "c"; a path without a slash is its own key.
     */
    private static String keyOf(String path) {
        int cut = path.lastIndexOf('/');
        return cut < 0 ? path : path.substring(cut + 1);
    }

    /**
     * A missing or non-array key gives a new empty list. Each call returns a fresh mutable list,
     * which `openMatchTargets` hands to the picker and later writes back.
     */
    private static List<String> stringsOf(JsonObject owner, String key) {
        JsonElement element = owner.get(key);
        return element != null && element.isJsonArray() ? stringsOf(element.getAsJsonArray()) : new ArrayList<>();
    }

    private static JsonArray arrayOf(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /** Drops the row's fold state so the next thing created at its path opens unfolded. */
    private void forget(String path) {
        this.collapsed.remove(path);
        this.collapsed.removeIf(kept -> kept.startsWith(path + PATH_SEPARATOR));
    }

    /** What a fresh element of this list looks like: a copy of its latest entry, or the schema's
     *  idea of one when the list is empty. */
    private JsonElement seedElementFor(JsonTreeModel.Node node) {
        JsonArray array = node.value().getAsJsonArray();
        if (!array.isEmpty()) {
            return array.get(array.size() - 1).deepCopy();
        }
        return EffectSchema.elementFor(schemaRoot, node.path());
    }

    /** A list grows from its last entry or the schema's element; an object grows when the schema
     *  has fields to add. */
    private boolean canGrow(JsonTreeModel.Node node) {
        if (node.value().isJsonArray()) {
            return !node.value().getAsJsonArray().isEmpty()
                    || EffectSchema.elementFor(schemaRoot, node.path()) != null;
        }
        return EffectSchema.hasTemplates(schemaRoot, node.path());
    }

    /** Steps by 0.05 below 5 and by 1 above, or by 5 with shift held. */
    private void stepNumber(String numberPath, double current, int direction) {
        double step = method_25442() ? 5 : Math.abs(current) < 5 ? 0.05 : 1;
        double next = Math.round((current + step * direction) * 1000) / 1000.0;
        JsonTreeModel.set(root, numberPath, new JsonPrimitive(next));
        rebuild();
    }

    /** Routes a click on a number to the formula glyph, a stepper or the edit box. */
    private void clickNumber(JsonTreeModel.Node node, String valuePath, double current,
            double mouseX, double mouseY, int y, int valueRight, boolean scaled) {
        if (scaled || scalable(node)
                ? ScreenDraw.isWithin((int) mouseX, (int) mouseY, scaleX(valueRight), y + 1, SCALE_WIDTH, REMOVE_WIDTH) : false) {
            openScaledEditor(node);
            return;
        }
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, valueRight - STEP_WIDTH * 2 - 4, y + 1, STEP_WIDTH, REMOVE_WIDTH)) {
            stepNumber(valuePath, current, -1);
            return;
        }
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, valueRight - STEP_WIDTH, y + 1, STEP_WIDTH, REMOVE_WIDTH)) {
            stepNumber(valuePath, current, 1);
            return;
        }
        beginEdit(valuePath, exactNumber(current));
    }

    /** Opens a nested tree editor for the number as a scaled formula. */
    private void openScaledEditor(JsonTreeModel.Node node) {
        String path = node.path();
        ScaledNumber current =
                ScaledNumber.parse(node.value())
                        .orElseGet(() -> ScaledNumber.plain(node.value().getAsFloat()));
        field_22787.method_1507(new EffectTreeScreen(this,
                class_2561.method_43469(KEY_SCALE_TITLE, labelFor(node)),
                ScaledNumber.CODEC, current, applied -> {
                    // An empty result, from applying an empty formula tree, writes back the
                    // formula the editor opened with.
                    ScaledNumber written =
                            applied.orElse(current);
                    // A plain number is written bare, anything else goes through the codec whole.
                    JsonElement element = written.isPlain()
                            ? new JsonPrimitive(written.base())
                            : ScaledNumber.CODEC
                                    .encodeStart(JsonOps.INSTANCE, written)
                                    .result().orElse(null);
                    // A formula the codec cannot encode leaves the row unchanged, but the tree is
                    // still rebuilt.
                    if (element != null) {
                        JsonTreeModel.set(root, path, element);
                    }
                    rebuild();
                }).withSchema("@scaled_number"));
    }

    // --- Input -----------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A parse error is shown until the next click, whatever that click does.
        error = null;
        // While the box is active, clicks inside it stay with the box and do not commit the edit.
        if (valueBox.method_1885() && valueBox.method_25402(mouseX, mouseY, button)) {
            method_25395(valueBox);
            return true;
        }
        if (editingPath != null) {
            // Clicking anywhere else first commits the typed value, so leaving a field never loses
            // the text.
            commitEdit();
            // A number that does not parse keeps its box open, and the click goes no further
            // unless it is on Back, which leaves without saving anything.
            if (editingPath != null && !closeButton.method_25405(mouseX, mouseY)) {
                return true;
            }
        }
        // Clicks above or below the list go to the buttons through super.
        if (mouseY < listTop() || mouseY > listBottom()) {
            return super.method_25402(mouseX, mouseY, button);
        }
        if (scrollbar.isOverTrack(mouseX, mouseY)) {
            // The thumb drag starts from the current offset; the scrollbar returns the new offset.
            scroll = scrollbar.beginDrag(mouseX, mouseY, scroll);
            return true;
        }

        int listX = left + PADDING;
        int innerWidth = PANEL_WIDTH - PADDING * 2;
        int y = listTop();
        int last = Math.min(rows.size(), scroll + visibleRows());
        for (int i = scroll; i < last; i++) {
            JsonTreeModel.Node node = rows.get(i);
            if (!ScreenDraw.isWithin((int) mouseX, (int) mouseY, listX, y, innerWidth, ROW_HEIGHT)) {
                y += ROW_HEIGHT;
                continue;
            }
            // Same row geometry as `renderRow`, so each hit box lines up with what was drawn.
            int right = listX + innerWidth - SCROLLBAR_WIDTH - 6;

            // The remove mark is checked before anything else, so it works on every kind of row.
            if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, right - REMOVE_WIDTH, y + 1, REMOVE_WIDTH, REMOVE_WIDTH)) {
                JsonTreeModel.remove(root, node.path());
                forget(node.path());
                rebuild();
                return true;
            }
            int valueRight = right - REMOVE_WIDTH - 4;
            // The pickers come before any check of the value's kind, so item lists, equipment
            // slots and drop items open their boards even from branch rows.
            if (openMatchTargets(node)) {
                return true;
            }
            if (openSlotPicker(node)) {
                return true;
            }
            if (openDropItemPicker(node)) {
                return true;
            }
            if (ScaledNumber.isScaled(node.value())) {
                // Formula rows step and edit their "scaled" base; the glyph reopens the formula
                // editor.
                clickNumber(node, scaledBasePath(node), scaledBase(node), mouseX, mouseY, y, valueRight, true);
                return true;
            }
            if (node.expandable()) {
                String summary = summaryOf(node);
                int controls = valueRight - field_22793.method_1727(summary);
                // The add mark sits left of the summary, at the same x `renderRow` draws it.
                if (canGrow(node) && ScreenDraw.isWithin((int) mouseX, (int) mouseY, controls - ADD_WIDTH - 4, y + 1, ADD_WIDTH, REMOVE_WIDTH)) {
                    // The drop pool's entries list adds through the stack picker instead of
                    // copying the last entry.
                    if (openDropEntryPicker(node)) {
                        return true;
                    }
                    if (node.value().isJsonArray()) {
                        // A new entry starts from the one before it.
                        JsonElement seed = seedElementFor(node);
                        if (seed != null) {
                            node.value().getAsJsonArray().add(seed);
                            collapsed.remove(node.path());
                            rebuild();
                        }
                        return true;
                    }
                    // Objects add a field chosen from the schema's templates at this path.
                    openAdd(node.path());
                    return true;
                }
                // Any other click on a branch row folds or unfolds it.
                if (collapsed.contains(node.path())) {
                    collapsed.remove(node.path());
                } else {
                    collapsed.add(node.path());
                }
                rebuild();
                return true;
            }
            if (node.kind() == JsonTreeModel.Kind.BOOLEAN) {
                JsonTreeModel.set(root, node.path(), new JsonPrimitive(!node.value().getAsBoolean()));
                rebuild();
                return true;
            }
            if (node.kind() == JsonTreeModel.Kind.NUMBER) {
                clickNumber(node, node.path(), node.value().getAsDouble(), mouseX, mouseY, y, valueRight, false);
                return true;
            }
            // A field whose choices are exactly the scaling sources gets the source picker.
            if (EffectChoices.picksScalingSource(node.key())
                    && EffectChoices.choicesFor(EffectSchema.join(schemaRoot, node.path()), node.key())
                            .equals(ScalingSources.ids())) {
                field_22787.method_1507(new ScalingSourcePickerScreen(this, labelFor(node),
                        node.value().getAsString(), picked -> {
                            JsonTreeModel.set(root, node.path(),
                                    new JsonPrimitive(picked));
                            rebuild();
                        }));
                return true;
            }
            // Choices may be narrowed by the nearest enclosing entity.
            List<String> choices = EffectChoices.narrowedFor(node.key(),
                    EffectChoices.choicesFor(EffectSchema.join(schemaRoot, node.path()), node.key()),
                    nearestEntity(node.path()));
            // With no choices, the value is edited as free text in the box.
            if (!choices.isEmpty()) {
                ChoicePickerScreen picker = new ChoicePickerScreen(this, labelFor(node),
                        choices, node.value().getAsString(),
                        picked -> {
                            JsonTreeModel.set(root, node.path(),
                                    new JsonPrimitive(picked));
                            rebuild();
                        });
                offerAny(picker, node);
                // Entity and spell ids get a preview.
                if (EffectChoices.picksEntity(node.key())) {
                    picker.previewingEntities();
                } else if (EffectChoices.picksSpell(node.key())) {
                    picker.previewingSpells();
                }
                field_22787.method_1507(picker);
                return true;
            }
            beginEdit(node);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /** Nearest enclosing {@code entity} value, walking up from the row's parent. */
    private String nearestEntity(String fromPath) {
        String path = fromPath == null ? "" : fromPath;
        while (true) {
            int cut = path.lastIndexOf('/');
            path = cut < 0 ? "" : path.substring(0, cut);
            JsonObject holder = JsonTreeModel.objectAt(root, path);
            if (holder != null && holder.has(EffectChoices.entityKey())
                    && holder.get(EffectChoices.entityKey()).isJsonPrimitive()) {
                return holder.get(EffectChoices.entityKey()).getAsString();
            }
            if (path.isEmpty()) {
                return null;
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Positive scroll moves up. The cast drops fractions, so a wheel delta of 0.5 does not
        // move the list.
        scroll = Math.clamp(scroll - (int) scrollY, 0, maxScroll());
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While typing, Enter commits (a bad number keeps the box open with its error) and Escape
        // leaves the stored value as it was. Other keys go to the box first.
        if (editingPath != null) {
            if (keyCode == KEY_ENTER) {
                commitEdit();
                return true;
            }
            if (keyCode == 256) {
                editingPath = null;
                valueBox.method_1862(false);
                method_25395(null);
                return true;
            }
            return valueBox.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
        }
        if (keyCode == 256) {
            // Without an edit in progress, Escape leaves like Back, without applying.
            field_22787.method_1507(parent);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Typed characters reach the box only while an edit is in progress.
        if (editingPath != null) {
            return valueBox.method_25400(codePoint, modifiers);
        }
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
