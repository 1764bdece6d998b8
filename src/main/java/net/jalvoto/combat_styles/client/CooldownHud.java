package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.WornEquipment;
import net.jalvoto.combat_styles.skill.SkillEquipmentStacks;

/**
 * The in-game cooldown display: a panel of equipped ability items anchored on screen, each drawn
 * with a cooldown sweep, a seconds label and per-lane bars.
 *
 * <p>Anchor, axis, order, density and offset come from {@link CombatStylesConfig} and are applied
 * through {@link HudLayout}.
 *
 * <p>Besides timing, rows show:
 * <ul>
 *   <li><b>Proc flash</b> — a row glows after a passive proc, its alpha following the flash;</li>
 *   <li><b>Armed shimmer</b> — armed rows pulse softly;</li>
 *   <li><b>Passive states</b> — a passive lane's bar stays dim.</li>
 * </ul>
 */
public final class CooldownHud {
    /** Panel backdrop: translucent near-black. */
    private static final int PANEL = 0x80101018;
    /** Outline drawn around the panel in preview. */
    private static final int EDGE = 0x40ffffff;
    /** The sweep over a cooling item. */
    private static final int SWEEP = 0xb0000000;
    /** Lane bar background behind a lane's fill. */
    private static final int TRACK = 0xff1a202a;
    /** The proc flash's tint. */
    private static final int PROC_TINT = 0x00ffd46a;
    /** The armed shimmer's warm tint. */
    private static final int ARMED_TINT = 0x00ffe9a8;
    /** Lowest alpha of the armed shimmer's cycle, in 0–255. */
    private static final int ARMED_MIN_ALPHA = 0x38;
    /** The swing added on top of {@code ARMED_MIN_ALPHA}, in 0–255. */
    private static final int ARMED_SWING_ALPHA = 0x50;
    /** Ticks per armed-shimmer breath. */
    private static final float ARMED_PULSE_TICKS = 16f;
    private static final int FULL_ALPHA = 0xff;
    /** A ready lane's bar alpha. */
    private static final int READY_ALPHA = 0xff;
    /** A passive lane's bar alpha: present, but not claiming a cooldown. */
    private static final int PASSIVE_ALPHA = 0x70;
    /** How far a cooling lane's colour is darkened. */
    private static final float COOLING_FADE = 0.35f;

    /** Inset of the icon within its cell. */
    private static final int ICON_INSET = 1;
    /** Vanilla item icon edge. */
    private static final int ICON_SIZE = 16;
    /** Seconds label baseline, relative to the row's top. */
    private static final int TEXT_DROP = 10;
    private static final int TICKS_PER_SECOND = 20;

    /**
     * The layer the sweep and its seconds are drawn on — above every icon, so a cooldown is never
     * painted over by a neighbour. Pushed and popped around each use.
     */
    private static final float OVERLAY_LAYER = 200f;

    private CooldownHud() {
    }

    /** Draws the HUD, or nothing when disabled or the player isn't in a world. */
    public static void render(class_332 graphics, int screenWidth, int screenHeight) {
        CombatStylesConfig config = CombatStylesConfig.get();
        if (!config.cooldownHudEnabled()) {
            return;
        }
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        List<HudRow> rows = rowsFor(player, config.cooldownHudHideWhenReady(), config.cooldownHudSkillEquipment());
        if (!rows.isEmpty()) {
            draw(graphics, rows, screenWidth, screenHeight, config, false);
        }
    }

    /**
     * Draws the HUD as configured, for the config screen: live cooldowns, or samples when there
     * are none, yet always visible — hide-when-ready is lifted so the drag target never vanishes —
     * and outlined so it reads as something to move rather than part of the game.
     */
    public static void preview(class_332 graphics, int screenWidth, int screenHeight,
                               CombatStylesConfig config) {
        class_1657 player = class_310.method_1551().field_1724;
        // No player or no qualifying rows falls back to sample rows, so there is always something
        // to drag.
        List<HudRow> rows = player == null ? List.of() : rowsFor(player, false, config.cooldownHudSkillEquipment());
        draw(graphics, rows.isEmpty() ? HudRow.samples() : rows, screenWidth, screenHeight, config, true);
    }

    /** The panel footprint the current config and loadout would produce. */
    public static HudLayout measure(CombatStylesConfig config) {
        class_1657 player = class_310.method_1551().field_1724;
        // This mirrors preview's row choice, so the measured footprint matches what preview draws.
        List<HudRow> rows = player == null ? List.of() : rowsFor(player, false, config.cooldownHudSkillEquipment());
        if (rows.isEmpty()) {
            rows = HudRow.samples();
        }

        HudDensity density = HudDensity.byKey(config.cooldownHudDensity());
        return HudLayout.of(rows, density, config.cooldownHudVertical(), config.cooldownHudFlipped(),
                widestTimer(class_310.method_1551().field_1772, rows, density));
    }

    private static List<HudRow> rowsFor(class_1657 player, boolean hideWhenReady,
                                        boolean showSkillEquipment) {
        List<HudRow> rows = new ArrayList<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            HudRow row = HudRow.of(worn.stack(), worn.definition(), worn.copy());
            // Skill stacks are dropped unless the config shows them. Idle rows are dropped only
            // when hide-when-ready is on.
            if ((SkillEquipmentStacks.isSkillStack(worn.stack()) && !showSkillEquipment)
                    || (hideWhenReady && row.idle())) {
                continue;
            }
            rows.add(row);
        }
        return rows;
    }

    /** Paints one panel: the backdrop, an optional edit-mode outline, then every row in order. */
    private static void draw(class_332 graphics, List<HudRow> rows, int screenWidth, int screenHeight,
                             CombatStylesConfig config, boolean outlined) {
        class_327 font = class_310.method_1551().field_1772;
        HudDensity density = HudDensity.byKey(config.cooldownHudDensity());
        HudLayout layout = HudLayout.of(rows, density, config.cooldownHudVertical(),
                config.cooldownHudFlipped(), widestTimer(font, rows, density));

        HudAnchor anchor = HudAnchor.byKey(config.cooldownHudAnchor());
        // The config offset is applied after anchoring, so it shifts the panel relative to its
        // anchored corner or edge.
        int x = anchor.originX(screenWidth, layout.width()) + config.cooldownHudOffsetX();
        int y = anchor.originY(screenHeight, layout.height()) + config.cooldownHudOffsetY();

        graphics.method_25294(x, y, x + layout.width(), y + layout.height(), PANEL);
        if (outlined) {
            // Side rails plus top and bottom hairlines frame the panel.
            ScreenDraw.accentBar(graphics, x, y, layout.height(), EDGE);
            ScreenDraw.accentBar(graphics, x + layout.width() - 2, y, layout.height(), EDGE);
            graphics.method_25294(x, y, x + layout.width(), y + 1, EDGE);
            graphics.method_25294(x, y + layout.height() - 1, x + layout.width(), y + layout.height(), EDGE);
        }

        // Cells start 3 px inside the panel on both axes.
        int cellX = x + 3;
        int cellY = y + 3;
        for (HudRow row : rows) {
            drawRow(graphics, font, row, cellX, cellY, layout);
            if (layout.vertical()) {
                cellY += layout.advance();
            } else {
                cellX += layout.advance();
            }
        }
    }

    /** Width of the widest expanded-density timer label. */
    private static int widestTimer(class_327 font, List<HudRow> rows, HudDensity density) {
        // Only expanded density reserves room for a side timer; the other densities report 0.
        if (density != HudDensity.EXPANDED) {
            return 0;
        }
        int widest = 0;
        for (HudRow row : rows) {
            int remaining = row.longestRemaining();
            // This measures the same string drawTimer renders, so the reserved width fits the
            // longest label exactly.
            if (remaining > 0) {
                widest = Math.max(widest, font.method_1727(secondsOf(remaining)));
            }
        }
        return widest;
    }

    /**
     * For example, 39 ticks gives "1", 40 gives "2", and 5 gives "1".
     */
    private static String secondsOf(int ticks) {
        // Whole seconds, floored, but never below "1" while any time remains.
        return String.valueOf(Math.max(1, ticks / TICKS_PER_SECOND));
    }

    /** One item cell: its icon, sweep, and whichever lane clocks the chosen density shows. */
    private static void drawRow(class_332 graphics, class_327 font, HudRow row, int x, int y,
                                HudLayout layout) {
        int itemX = layout.itemX(x);
        drawHighlight(graphics, row, itemX, y);

        class_2960 texture = SkillEquipmentStacks.textureOf(row.stack());
        if (texture != null) {
            graphics.method_25290(texture, itemX + ICON_INSET, y + ICON_INSET, 0, 0,
                    ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        } else {
            graphics.method_51427(row.stack(), itemX + ICON_INSET, y + ICON_INSET);
        }

        drawSweep(graphics, font, row, itemX, y);

        // Minimal density draws ticks in place of lane bars and never shows the side timer.
        if (layout.density() == HudDensity.MINIMAL) {
            drawTicks(graphics, row, layout.tickX(x), y);
            return;
        }

        drawLanes(graphics, row, x, y, layout);
        // The side timer shows only while some lane is cooling, and it shows that row's longest
        // remaining time.
        if (layout.density() == HudDensity.EXPANDED && row.anyCooling()) {
            String seconds = secondsOf(row.longestRemaining());
            drawTimer(graphics, font, seconds, layout.timerX(x, font.method_1727(seconds)), y);
        }
    }

    /** The state outline an item carries: a proc glow, or a breathing armed rim. */
    private static void drawHighlight(class_332 graphics, HudRow row, int x, int y) {
        if (row.procFlash() > 0f) {
            // The flash strength is scaled into the alpha byte. For example, 0.5 gives 127, making
            // the colour 0x7fffd46a.
            int alpha = (int) (row.procFlash() * FULL_ALPHA) << 24;
            outline(graphics, x, y, alpha | PROC_TINT);
        } else if (row.armed()) {
            outline(graphics, x, y, armedGlow() | ARMED_TINT);
        }
    }

    private static void outline(class_332 graphics, int x, int y, int colour) {
        // A filled 20 px square behind the 18 px cell. It is drawn before the icon, so the icon
        // covers the middle and a 1 px rim shows.
        graphics.method_25294(x - 1, y - 1, x + 18 + 1, y + 18 + 1, colour);
    }

    /** The whole-item sweep, with the item's remaining seconds drawn over the icon. */
    private static void drawSweep(class_332 graphics, class_327 font, HudRow row, int x, int y) {
        if (row.itemRemaining() <= 0) {
            return;
        }
        // For example, a fill of 0.25 gives round(13.5) = 14 px still covered. A full fill covers
        // nothing.
        int covered = Math.round(18 * (1f - row.itemFill()));
        // The raised layer puts the sweep and its label above neighbouring icons. The push and pop
        // must stay paired.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0f, 0f, OVERLAY_LAYER);
        if (covered > 0) {
            // Covers the part still cooling, from the bottom up.
            graphics.method_25294(x, y + 18 - covered, x + 18, y + 18, SWEEP);
        }
        String seconds = secondsOf(row.itemRemaining());
        // The label is right-aligned to the 18 px cell's right edge.
        graphics.method_51433(font, seconds,
                x + 18 - font.method_1727(seconds), y + TEXT_DROP,
                0xffece8e1, true);
        graphics.method_51448().method_22909();
    }

    /** Minimal density: one unlabelled tick per lane. */
    private static void drawTicks(class_332 graphics, HudRow row, int tickX, int y) {
        List<HudRow.Lane> lanes = row.lanes();
        if (lanes.isEmpty()) {
            return;
        }
        // Each lane gets an equal share with a 1 px gap between ticks. The last tick stretches to
        // the cell bottom to absorb the remainder. For example, 4 lanes give span 4 and ticks at
        // 0–3, 4–7, 8–11 and 12–18.
        int span = 18 / lanes.size();
        for (int index = 0; index < lanes.size(); index++) {
            HudRow.Lane lane = lanes.get(index);
            int top = y + index * span;
            int bottom = index == lanes.size() - 1 ? y + 18 : top + span - 1;
            graphics.method_25294(tickX, top, tickX + 1, bottom, tint(lane));
        }
    }

    /** A vertical bar per lane that fills bottom-up as the lane recharges. */
    private static void drawLanes(class_332 graphics, HudRow row, int x, int y, HudLayout layout) {
        List<HudRow.Lane> lanes = row.lanes();
        for (int index = 0; index < lanes.size(); index++) {
            HudRow.Lane lane = lanes.get(index);
            int laneX = layout.laneX(x, index);
            graphics.method_25294(laneX, y, laneX + 3, y + 18, TRACK);
            if (lane.cooling()) {
                // A cooling lane always shows at least 1 px, so a lane that has just started is
                // still visible. A fill of 0.5 gives 9 px.
                int filled = Math.max(1, Math.round(18 * lane.fill()));
                graphics.method_25294(laneX, y + 18 - filled,
                        laneX + 3, y + 18, tint(lane));
            } else {
                // Ready and passive lanes paint full height; their tint alone tells them apart.
                graphics.method_25294(laneX, y, laneX + 3, y + 18, tint(lane));
            }
        }
    }

    private static void drawTimer(class_332 graphics, class_327 font, String seconds, int x, int y) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0f, 0f, OVERLAY_LAYER);
        graphics.method_51433(font, seconds, x, y + TEXT_DROP, 0xffece8e1, true);
        graphics.method_51448().method_22909();
    }

    /** The readiness tint a lane paints: cooling darkens, ready runs full, a passive dims. */
    private static int tint(HudRow.Lane lane) {
        // The lane colour's own alpha is discarded so that the state alone sets opacity.
        int rgb = lane.colour() & 0x00ffffff;
        return switch (lane.state()) {
            case COOLING -> PlateColors.darken(FULL_ALPHA << 24 | rgb, COOLING_FADE);
            case PASSIVE -> (PASSIVE_ALPHA << 24) | rgb;
            case READY -> (READY_ALPHA << 24) | rgb;
        };
    }

    /** The armed shimmer's alpha, breathing between a floor and a brighter ceiling. */
    private static int armedGlow() {
        class_310 minecraft = class_310.method_1551();
        // Player ticks plus the partial tick give a smooth pulse. With no player the glow holds at
        // the midpoint of its cycle.
        float time = minecraft.field_1724 == null
                ? 0f
                : minecraft.field_1724.field_6012 + minecraft.method_60646().method_60637(false);
        // One sine cycle every 16 ticks, mapped to 0–1. Alpha then runs from 0x38 up to 0x38 +
        // 0x50 = 0x88.
        float wave = (class_3532.method_15374(time / ARMED_PULSE_TICKS * 6.2831855F) + 1f) * 0.5f;
        return (ARMED_MIN_ALPHA + Math.round(wave * ARMED_SWING_ALPHA)) << 24;
    }
}
