/*
 * Shows a panel of six buttons, each replacing the current screen with one of the loot editor
 * screens, plus a footer button that goes back to the parent. layout stacks the six buttons top to
 * bottom. Rendering draws the panel, then the title, then the widgets. Every list screen receives
 * the creative flag, while the equipment editor receives only this screen as its parent.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Panel of buttons into the loot editors (equipment, style books, weapon rolls,
 *  summon abilities, crit groups, drop pools). */
public class LootMenuScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 200;
    /**
     * The last of the six buttons ends 158 below top (30 + 5 * 22 + 18), inside this height.
     */
    private static final int PANEL_HEIGHT = 198;
    private static final int TITLE_Y = 10;
    private static final int FIRST_BUTTON_Y = 30;
    /**
     * Tops are 22 apart and buttons are 18 high, which leaves a 4 pixel gap between them.
     */
    private static final int BUTTON_SPACING = 22;

    private static final String KEY_TITLE = "screen.combat_styles.loot_menu";
    private static final String KEY_EQUIPMENT = "screen.combat_styles.loot_menu_equipment";
    private static final String KEY_BOOKS = "screen.combat_styles.loot_menu_books";
    private static final String KEY_ROLLS = "screen.combat_styles.loot_menu_rolls";
    private static final String KEY_ABILITIES = "screen.combat_styles.loot_menu_abilities";
    private static final String KEY_CRITS = "screen.combat_styles.loot_menu_crits";
    private static final String KEY_DROPS = "screen.combat_styles.loot_menu_drops";
    private static final String KEY_CLOSE = "gui.back";

    /**
     * Passed unchanged to each list screen opened from here; the equipment editor does not take
     * it.
     */
    private final boolean creative;

    public LootMenuScreen(class_437 parent, boolean creative) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.creative = creative;
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    @Override protected int panelHeight() { return PANEL_HEIGHT; }

    @Override
    protected void layout() {
        // y grows by BUTTON_SPACING after each button, so the sixth button sits at top + 140.
        int y = top + FIRST_BUTTON_Y;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_EQUIPMENT),
                        button -> field_22787.method_1507(new EquipmentEditorScreen(this)))
                .bounds(contentLeft(), y, contentWidth(), 18).build());
        y += BUTTON_SPACING;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_BOOKS),
                        button -> field_22787.method_1507(new StyleBookListScreen(this, creative)))
                .bounds(contentLeft(), y, contentWidth(), 18).build());
        y += BUTTON_SPACING;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_ROLLS),
                        button -> field_22787.method_1507(new WeaponRollListScreen(this, creative)))
                .bounds(contentLeft(), y, contentWidth(), 18).build());
        y += BUTTON_SPACING;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_ABILITIES),
                        button -> field_22787.method_1507(new SummonAbilityListScreen(this, creative)))
                .bounds(contentLeft(), y, contentWidth(), 18).build());
        y += BUTTON_SPACING;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CRITS),
                        button -> field_22787.method_1507(new CritGroupListScreen(this, creative)))
                .bounds(contentLeft(), y, contentWidth(), 18).build());
        y += BUTTON_SPACING;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_DROPS),
                        button -> field_22787.method_1507(new DropPoolListScreen(this, creative)))
                .bounds(contentLeft(), y, contentWidth(), 18).build());
        // The back button sits at footerTop() instead of continuing the column. It reopens parent,
        // which is null when this panel comes from KeybindHandler.openEquipment.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE),
                        button -> field_22787.method_1507(parent))
                .bounds(contentLeft(), footerTop(), contentWidth(), 18).build());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The parent render runs first and the panel next, so the title and widgets drawn
        // afterwards land on top of the panel.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics);
        drawTitle(graphics, field_22785, top + TITLE_Y);
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }
}
