/*
 * Edits one slash placement and reports the result through a callback. Each change replaces
 * `slash` with the value its with-method returns, and the visible rows follow from it: the mode
 * and type rows always, then either the seven number rows and an anchor row when the mode spawns a
 * particle, or just the delay row, plus an attack row when the mode deals damage and a page was
 * given. A single text box is moved over whichever number row is being edited; `commit` parses its
 * text into `slash` and `cancel` hides it again. Apply commits any open edit before handing
 * `slash` to the callback, while Back returns to the parent without calling it.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.InheritGroups;
import net.jalvoto.combat_styles.style.SlashMode;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleText;
import org.lwjgl.glfw.GLFW;

/**
 * Edits one {@link SlashPlacement}.
 *
 * <p>A small checklist: rows, click to act. The mode, particle type and anchor
 * cycle on a click, every number opens an editable field, and choosing the attack
 * opens {@link AttackEditorScreen}.
 */
public class SlashEditorScreen extends PanelScreen {
    private static final int PANEL_WIDTH = 300;
    private static final int HEADER = 46;
    private static final int FOOTER = 30;
    private static final int ROW_HEIGHT = 18;
    private static final int BUTTON_WIDTH = 70;
    private static final int GAP = 4;

    private static final int TITLE_Y = 10;
    private static final int HINT_Y = 24;
    private static final int LABEL_X = 6;
    private static final int TEXT_INSET = 5;
    private static final int VALUE_WIDTH = 52;

    private static final int BOX_HEIGHT = 14;

    /**
     * GLFW's code for the main Enter key, checked only while a number is being edited.
     */
    private static final int KEY_ENTER = 257;

    private static final String KEY_TITLE = "screen.combat_styles.slash_editor";
    private static final String KEY_HINT = "screen.combat_styles.slash_editor_hint";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_TYPE = "screen.combat_styles.slash_field_type";
    private static final String KEY_MODE = "screen.combat_styles.slash_field_mode";
    private static final String KEY_FOLLOW = "screen.combat_styles.slash_field_anchor";
    private static final String KEY_ATTACK = "screen.combat_styles.slash_field_attack";
    private static final String KEY_DEFAULT_TYPE = "screen.combat_styles.slash_type_default";
    private static final String KEY_EDIT = "screen.combat_styles.slash_edit";

    /**
     * Order matters: these keys fill rows 2 to 8 in particle modes, and each is both a label
     * suffix and the field name passed to `withField`.
     */
    private static final String[] NUMBERS = {"x", "y", "z", "yaw", "pitch", "roll", "delay"};
    private static final String LABEL_PREFIX = "screen.combat_styles.slash_field_";

    private final StylePage page;
    private final Consumer<SlashPlacement> onApply;

    private SlashPlacement slash;
    private class_342 valueBox;
    /**
     * Row index of the number being edited, or -1 when the value box is hidden.
     */
    private int editing = -1;
    private boolean particleOnly;

    public SlashEditorScreen(class_437 parent, StylePage page, SlashPlacement current, Consumer<SlashPlacement> onApply) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.page = page;
        this.onApply = onApply;
        // A null placement starts from the default, so `slash` is never null afterwards.
        this.slash = current == null ? SlashPlacement.DEFAULT : current;
    }

    /**
     * Restricts the screen to the particle effect alone: no mode cycle, no attack
     * row.
     */
    public SlashEditorScreen particlesOnly() {
        particleOnly = true;
        // Forcing the mode here, before layout runs, means the first row count already reflects
        // it; row 0 clicks are then swallowed in the mouse handler so it cannot change.
        this.slash = slash.withMode(SlashMode.PARTICLE);
        return this;
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        // Grows with the row count: eleven rows give 46 + 11 × 18 + 30 = 274 pixels, which is why
        // a mode change must re-run layout.
        return HEADER + rowCount() * ROW_HEIGHT + FOOTER;
    }

    @Override
    protected void layout() {
        // One box, moved over the row being edited.
        valueBox = new FieldBox(this.field_22793, left + ScreenTheme.PADDING,
                top + panelHeight() - FOOTER - BOX_HEIGHT, VALUE_WIDTH, BOX_HEIGHT,
                class_2561.method_43473());
        // Capped at 10 characters and kept hidden until a number row is clicked.
        valueBox.method_1880(10);
        valueBox.method_1862(false);
        this.method_37063(valueBox);

        int buttonY = top + panelHeight() - ScreenTheme.BUTTON_HEIGHT - ScreenTheme.PADDING;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE),
                        button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - ScreenTheme.PADDING - BUTTON_WIDTH * 2 - GAP, buttonY, BUTTON_WIDTH, ScreenTheme.BUTTON_HEIGHT)
                .build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY), button -> {
            // Commits first so a value still typed in the box is not lost on Apply.
            commit();
            onApply.accept(slash);
            field_22787.method_1507(parent);
        }).bounds(left + PANEL_WIDTH - ScreenTheme.PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, ScreenTheme.BUTTON_HEIGHT).build());
    }

    private boolean showsParticle() {
        return slash.mode().spawnsParticle();
    }

    private boolean showsAttack() {
        // The attack editor needs the page, so without one the attack row is never offered.
        return slash.mode().dealsDamage() && page != null;
    }

    @Override
    protected int rowCount() {
        // Mode and type rows are always present. A particle mode adds seven numbers plus the
        // anchor (2 + 8 = 10); otherwise only delay is added (3). The attack row makes it 11 or 4.
        int rows = 2;
        if (showsParticle()) {
            rows += NUMBERS.length + 1;
        } else {
            rows += 1;
        }
        return showsAttack() ? rows + 1 : rows;
    }

    @Override
    protected int rowY(int index) {
        return top + HEADER + index * ROW_HEIGHT;
    }

    private int valueX() {
        return left + PANEL_WIDTH - ScreenTheme.PADDING - VALUE_WIDTH;
    }

    // ----------------------------------------------------------------- fields

    private String labelOf(int row) {
        if (row == 0) {
            return KEY_MODE;
        }
        if (row == 1) {
            return KEY_TYPE;
        }
        if (!showsParticle()) {
            // Without particle rows, row 2 is delay and row 3 can only be the attack row; there is
            // no anchor row in this case.
            return row == 2 ? LABEL_PREFIX + "delay" : KEY_ATTACK;
        }
        int index = row - 2;
        if (index < NUMBERS.length) {
            return LABEL_PREFIX + NUMBERS[index];
        }
        // In particle modes index 7 is the anchor row and index 8 the attack row.
        return index == NUMBERS.length ? KEY_FOLLOW : KEY_ATTACK;
    }

    private String numberKeyOf(int row) {
        if (!showsParticle()) {
            // Null marks rows that cycle or open a screen rather than hold a number.
            return row == 2 ? "delay" : null;
        }
        int index = row - 2;
        return index >= 0 && index < NUMBERS.length ? NUMBERS[index] : null;
    }

    private String valueOf(int row) {
        if (row == 0) {
            return slash.mode().method_15434();
        }
        if (row == 1) {
            // A null or blank type shows the translated default label instead of an empty value.
            return slash.particleType() == null || slash.particleType().isBlank()
                    ? class_2561.method_43471(KEY_DEFAULT_TYPE).getString()
                    : slash.particleType();
        }
        String number = numberKeyOf(row);
        if (number != null) {
            return raw(number);
        }
        // Rows past the numbers are told apart by label, so the anchor and attack rows need no
        // fixed index.
        if (KEY_FOLLOW.equals(labelOf(row))) {
            return class_2561.method_43471(slash.anchor().translationKey()).getString();
        }
        return class_2561.method_43471(KEY_EDIT).getString();
    }

    private String raw(String key) {
        double value = switch (key) {
            case "x" -> slash.x();
            case "y" -> slash.y();
            case "z" -> slash.z();
            case "yaw" -> slash.localYaw();
            case "pitch" -> slash.pitch();
            case "roll" -> slash.roll();
            case "delay" -> slash.delayTicks();
            default -> 0.0;
        };
        // Delay is shown as a whole number of ticks, truncated toward zero; the other fields use
        // the shared decimal formatting.
        return key.equals("delay") ? String.valueOf((int) value) : StyleText.formatDecimal(value);
    }

    // ------------------------------------------------------------------ edits

    private void beginEdit(int row) {
        // Applying any edit already open before moving the box keeps the old row's text from
        // landing in the new row.
        commit();
        editing = row;
        // Right-aligned in the row at rowY + 2, so the 14-pixel box sits inside the 18-pixel row.
        valueBox.method_48229(valueX(), rowY(row) + TEXT_INSET - 3);
        valueBox.method_1862(true);
        // Only called for rows where `numberKeyOf` is non-null, so the key passed to `raw` is a
        // real field.
        valueBox.method_1852(raw(numberKeyOf(row)));
        valueBox.method_25365(true);
        this.method_25395(valueBox);
    }

    private void commit() {
        // With nothing being edited this still runs `cancel`, so the box ends up hidden and
        // unfocused either way.
        if (editing < 0) {
            cancel();
            return;
        }
        String key = numberKeyOf(editing);
        if (key != null) {
            try {
                // Surrounding spaces are trimmed; text that does not parse leaves `slash`
                // unchanged.
                double value = Double.parseDouble(valueBox.method_1882().trim());
                slash = slash.withField(key, value);
            } catch (NumberFormatException ignored) {
                // A value that will not parse is dropped, not half-applied.
            }
        }
        cancel();
    }

    private void cancel() {
        editing = -1;
        valueBox.method_1862(false);
        valueBox.method_25365(false);
        this.method_25395(null);
    }

    private void openAttackEditor() {
        ExtraAttack current = slash.attack().orElse(ExtraAttack.DEFAULT);
        // A one-element array so the inherit callback lambda can replace the choice.
        InheritGroups[] groups = {current.inheritOrAll()};
        // Copies that the attack editor's callbacks refill in place; the apply callback reads them
        // when rebuilding the attack.
        List<String> affixes = new ArrayList<>(current.affixes());
        Map<String, AffixTuning> tuning = new LinkedHashMap<>(current.tuning());
        field_22787.method_1507(new AttackEditorScreen(this, page, current.asOverride(), applied -> {
            // Starts from the existing attack, so anything the override does not carry survives,
            // then layers the chosen inherit groups, affixes and tuning on top.
            slash = slash.withAttack(current
                    .fromOverride(applied == null ? AttackOverride.EMPTY : applied)
                    .withInherit(groups[0]).withAffixes(affixes).withTuning(tuning));
            field_22787.method_1507(this);
        }).withInherit(groups[0], picked -> groups[0] = picked)
                .withAffixes(affixes, picked -> {
                    affixes.clear();
                    affixes.addAll(picked);
                })
                .withTuning(tuning, picked -> {
                    tuning.clear();
                    tuning.putAll(picked);
                }));
    }

    private static String nextType(String current) {
        List<String> types = SlashPlacement.TYPES;
        // An unknown or null type gives index -1, so (−1 + 1 + size) % size picks the first type;
        // the last type wraps round to the first too.
        int index = types.indexOf(current == null ? "" : current);
        return types.get((index + 1 + types.size()) % types.size());
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter and Escape are taken over only during an edit; otherwise they reach the base
        // screen.
        if (editing >= 0) {
            if (keyCode == KEY_ENTER) {
                commit();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancel();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A press inside the open box goes to the box, so clicking to place the cursor does not
        // commit the edit.
        if (editing >= 0 && valueBox.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        for (int row = 0; row < rowCount(); row++) {
            // The hit area spans the panel's inner width, the same strip the row background is
            // drawn over.
            if (!ScreenDraw.isWithin(mouseX, mouseY, left + ScreenTheme.PADDING, rowY(row), PANEL_WIDTH - ScreenTheme.PADDING * 2, ROW_HEIGHT)) {
                continue;
            }
            // Any click on a row closes the current edit first, applying its value.
            commit();
            if (row == 0) {
                if (particleOnly) {
                    return true;
                }
                slash = slash.withMode(slash.mode().next());
                // Re-runs layout because the new mode can change the row count, and with it the
                // panel height and button positions.
                this.method_41843();
                return true;
            }
            if (row == 1) {
                // No relayout here: the row count depends only on the mode.
                slash = slash.withParticleType(nextType(slash.particleType()));
                return true;
            }
            if (numberKeyOf(row) != null) {
                beginEdit(row);
                return true;
            }
            if (KEY_FOLLOW.equals(labelOf(row))) {
                slash = slash.withAnchor(slash.anchor().next());
                return true;
            }
            // The only row left after mode, type, numbers and anchor is the attack row.
            openAttackEditor();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ----------------------------------------------------------------- render

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The base screen draws first, so the shade and panel cover it.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, ScreenTheme.SHADE);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, panelHeight());

        // The box is drawn before the row labels while visible, with a sunken well 2 pixels wider
        // on each side.
        if (valueBox != null && valueBox.method_1885()) {
            ScreenDraw.sunken(graphics, valueBox.method_46426() - 2, valueBox.method_46427() - 2,
                    valueBox.method_25368() + 4, valueBox.method_25364() + 4);
            valueBox.method_25394(graphics, mouseX, mouseY, partialTick);
        }

        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_TITLE), left + ScreenTheme.PADDING, top + TITLE_Y, ScreenTheme.HEADING, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_HINT), left + ScreenTheme.PADDING, top + HINT_Y, ScreenTheme.MUTED, false);

        for (int row = 0; row < rowCount(); row++) {
            int y = rowY(row);
            boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, left + ScreenTheme.PADDING, y, PANEL_WIDTH - ScreenTheme.PADDING * 2, ROW_HEIGHT);
            ScreenDraw.rowBackground(graphics, left + ScreenTheme.PADDING, y, PANEL_WIDTH - ScreenTheme.PADDING * 2, ROW_HEIGHT - 1,
                    row, hovered, row == editing);

            graphics.method_51439(this.field_22793, class_2561.method_43471(labelOf(row)),
                    left + ScreenTheme.PADDING + LABEL_X, y + TEXT_INSET, ScreenTheme.TEXT, false);

            // The editing row shows only its label; the box stands where the value would be.
            if (row == editing) {
                continue;
            }
            String value = valueOf(row);
            // Row 0 is coloured by mode, the other values turn the accent colour while hovered.
            int colour = row == 0 ? colourFor(slash.mode()) : hovered ? ScreenTheme.ACCENT : ScreenTheme.MUTED;
            int valueLeft = left + PANEL_WIDTH - ScreenTheme.PADDING - this.field_22793.method_1727(value);
            ScreenDraw.hoverField(graphics, valueLeft, y + TEXT_INSET - 3,
                    this.field_22793.method_1727(value), 13, mouseX, mouseY);
            graphics.method_51433(this.field_22793, value, valueLeft, y + TEXT_INSET, colour, false);
        }

        // Buttons are drawn last so they sit above the rows.
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    private static int colourFor(SlashMode mode) {
        // Every mode gets its own colour: blue for particle, red for attack, green for both.
        return switch (mode) {
            case PARTICLE -> ScreenTheme.ACCENT;
            case ATTACK -> ScreenTheme.BAD;
            case BOTH -> ScreenTheme.GOOD;
        };
    }
}
