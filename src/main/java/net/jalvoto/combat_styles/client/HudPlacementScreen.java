package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import org.lwjgl.glfw.GLFW;

/**
 * Fullscreen positioning mode for the cooling HUD: the whole screen dims, the live panel draws at
 * its real size, and it is grabbed anywhere on it and dropped anywhere. While dragging it snaps to
 * a nearby corner or edge, and the anchor nearest the panel's centre is kept together with the
 * offset from it; arrow keys nudge, Reset goes top-left and Done saves and leaves.
 */
public class HudPlacementScreen extends class_437 {

  /** Translation keys, so a resource pack can supply the text in any language. */
  private static final String KEY_TITLE = "screen.combat_styles.hud_placement";
  private static final String KEY_HINT = "screen.combat_styles.hud_placement_hint";
  private static final String KEY_ANCHOR = "screen.combat_styles.hud_anchor";
  private static final String KEY_RESET = "screen.combat_styles.hud_reset";
  private static final String KEY_DONE = "gui.done";

  /**
   * Black at alpha 0xB0 (176 of 255), so the world stays faintly visible behind the panel.
   */
  private static final int DIM = 0xB0000000;

  /** What the panel measures at when the HUD has no layout to measure. */
  private static final int FALLBACK_W = 96;

  private static final int FALLBACK_H = 40;

  private static final int BUTTON_W = 80;
  private static final int BUTTON_H = 20;
  private static final int BUTTON_GAP = 4;
  private static final int MARGIN = 8;

  /**
   * How close to a corner or edge the panel has to land before it snaps to it and lines up with
   * it.
   */
  private static final int SNAP = 6;

  /** How far one arrow-key press moves the panel. */
  private static final int NUDGE = 1;

  private static final int TEXT_DROP = 22;

  private final class_437 parent;

  private boolean dragging;

  /**
   * Where on the panel the grab happened, so it does not leap under the cursor on first movement.
   */
  private int grabX, grabY;

  /** The panel measures itself, so it always fits whatever width the live layout has. */
  private int panelWidth() {
    // Measured again on every call, so the size follows the live layout; a null layout falls back
    // to the fixed size.
    HudLayout layout = CooldownHud.measure(CombatStylesConfig.get());
    return layout == null ? FALLBACK_W : layout.width();
  }

  private int panelHeight() {
    HudLayout layout = CooldownHud.measure(CombatStylesConfig.get());
    return layout == null ? FALLBACK_H : layout.height();
  }

  public HudPlacementScreen(class_437 parent) {
    super(class_2561.method_43471(KEY_TITLE));
    this.parent = parent;
  }

  @Override
  protected void method_25426() {
    // Both buttons sit one MARGIN above the bottom edge, either side of the centre line.
    int y = field_22790 - BUTTON_H - MARGIN;
    method_37063(
        PanelButton.of(
                class_2561.method_43471(KEY_RESET),
                button ->
                    CombatStylesConfig.get()
                        .placeCooldownHud(HudAnchor.TOP_LEFT.key(), MARGIN, MARGIN))
            .bounds(field_22789 / 2 - BUTTON_W - BUTTON_GAP, y, BUTTON_W, BUTTON_H)
            .build());
    method_37063(
        PanelButton.of(class_2561.method_43471(KEY_DONE), button -> method_25419())
            .bounds(field_22789 / 2 + BUTTON_GAP, y, BUTTON_W, BUTTON_H)
            .build());
  }

  @Override
  public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    graphics.method_25294(0, 0, field_22789, field_22790, DIM);
    super.method_25394(graphics, mouseX, mouseY, partialTick);

    /* The real element, real size, so what you position is what you keep. */
    CooldownHud.preview(graphics, field_22789, field_22790, CombatStylesConfig.get());

    CombatStylesConfig config = CombatStylesConfig.get();
    graphics.method_27534(field_22793, field_22785, field_22789 / 2, MARGIN, 0xFFECE8E1);
    graphics.method_27534(
        field_22793, class_2561.method_43471(KEY_HINT), field_22789 / 2, 19, 0xFF8A8177);
    // Read from the config every frame, so the anchor and offsets update while dragging.
    graphics.method_27534(
        field_22793,
        class_2561.method_43469(
            KEY_ANCHOR,
            config.cooldownHudAnchor(),
            config.cooldownHudOffsetX(),
            config.cooldownHudOffsetY()),
        field_22789 / 2,
        30,
        0xFF8A8177);
  }

  @Override
  public boolean method_25402(double mouseX, double mouseY, int button) {
    /* Buttons keep their own clicks. */
    if (super.method_25402(mouseX, mouseY, button)) {
      return true;
    }
    dragging = true;
    CombatStylesConfig config = CombatStylesConfig.get();
    HudAnchor anchor = HudAnchor.byKey(config.cooldownHudAnchor());
    // The grab offset is the cursor minus the panel's on-screen top-left (anchor origin plus
    // offset). A panel at x=100 clicked at 130 gives grabX 30, and moving to 200 places it at 170.
    grabX =
        (int) mouseX - (anchor.originX(field_22789, panelWidth()) + config.cooldownHudOffsetX());
    grabY =
        (int) mouseY - (anchor.originY(field_22790, panelHeight()) + config.cooldownHudOffsetY());
    return true;
  }

  @Override
  public boolean method_25403(
      double mouseX, double mouseY, int button, double dragX, double dragY) {
    if (!dragging) {
      return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
    place((int) mouseX - grabX, (int) mouseY - grabY);
    return true;
  }

  @Override
  public boolean method_25406(double mouseX, double mouseY, int button) {
    // Every release ends the drag, and is still passed on so the buttons see it.
    dragging = false;
    return super.method_25406(mouseX, mouseY, button);
  }

  /** Arrow keys move the panel one pixel; going through {@link #place} keeps it snapping. */
  @Override
  public boolean method_25404(int key, int scanCode, int modifiers) {
    CombatStylesConfig config = CombatStylesConfig.get();
    HudAnchor anchor = HudAnchor.byKey(config.cooldownHudAnchor());
    // The current top-left on screen, rebuilt from the stored anchor and offset.
    int x = anchor.originX(field_22789, panelWidth()) + config.cooldownHudOffsetX();
    int y = anchor.originY(field_22790, panelHeight()) + config.cooldownHudOffsetY();
    switch (key) {
      case GLFW.GLFW_KEY_LEFT -> place(x - NUDGE, y);
      case GLFW.GLFW_KEY_RIGHT -> place(x + NUDGE, y);
      case GLFW.GLFW_KEY_UP -> place(x, y - NUDGE);
      case GLFW.GLFW_KEY_DOWN -> place(x, y + NUDGE);
      default -> {
        // Other keys go to the base screen, so Escape still closes through method_25419 and saves.
        return super.method_25404(key, scanCode, modifiers);
      }
    }
    return true;
  }

  /** Clamps the panel on-screen, snaps it to any nearby corner or edge, and records the spot. */
  private void place(int x, int y) {
    // Clamp to 0..(screen - panel). If the panel is wider than the screen, the upper bound is
    // negative and the result is 0.
    x = Math.max(0, Math.min(field_22789 - panelWidth(), x));
    y = Math.max(0, Math.min(field_22790 - panelHeight(), y));
    // Snapping runs after clamping. With a screen 320 wide and a panel 96 wide, x 0..5 becomes 0
    // and x above 218 becomes 224.
    if (x < SNAP) {
      x = 0;
    } else if (x > field_22789 - panelWidth() - SNAP) {
      x = field_22789 - panelWidth();
    }
    if (y < SNAP) {
      y = 0;
    } else if (y > field_22790 - panelHeight() - SNAP) {
      y = field_22790 - panelHeight();
    }
    /* The anchor is picked from the panel's centre point. */
    HudAnchor anchor =
        HudAnchor.nearest(
            x + panelWidth() / 2, y + panelHeight() / 2, field_22789, field_22790);
    // The offset is taken from the chosen anchor's origin, so the panel keeps its distance from
    // that corner or edge when the screen size changes.
    CombatStylesConfig.get()
        .placeCooldownHud(
            anchor.key(),
            x - anchor.originX(field_22789, panelWidth()),
            y - anchor.originY(field_22790, panelHeight()));
  }

  @Override
  public void method_25419() {
    // Saved before the parent screen returns; Done and Escape both come through here.
    CombatStylesConfig.save();
    field_22787.method_1507(parent);
  }

  @Override
  public boolean method_25421() {
    // The game keeps running behind this screen.
    return false;
  }
}
