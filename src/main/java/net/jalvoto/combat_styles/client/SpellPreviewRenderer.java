package net.jalvoto.combat_styles.client;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;

import org.joml.Quaternionf;

/**
 * Draws a spell's projectile model as a small, tilted, spinning preview.
 *
 * <p>Every call is fenced; a preview fault is logged at debug level and leaves the
 * cell blank, it must never take down the picker.
 */
public final class SpellPreviewRenderer {

    private static final int LIGHT = 0xF000F0;
    private static final float TILT = 15f;
    private static final float BASE_SCALE = 0.55f;
    private static final float DEGREES = 180f;
    private static final float IDLE_SPIN = 2f;
    private static final long TICK_MILLIS = 50L;
    private static final float FULL_TURN = 360f;

    private SpellPreviewRenderer() {
    }

    /** Whether this spell has a projectile model to preview at all. */
    public static boolean renderable(String spellId) {
        class_1937 level = class_310.method_1551().field_1687;
        class_2960 id = idOf(spellId);

        return id != null && level != null && SpellEngineCompat.hasProjectileModel(id, level);
    }

    /** One row's preview square. A missing model draws nothing and leaves the cell blank. */
    public static void render(class_332 context, int x, int y, int size, String spellId) {
        class_310 client = class_310.method_1551();
        class_1937 level = client.field_1687;
        class_2960 id = idOf(spellId);

        if (id == null || level == null || !SpellEngineCompat.hasProjectileModel(id, level)) {
            return;
        }

        float scale = SpellEngineCompat.projectileScaleOf(id, level);
        float spin = SpellEngineCompat.projectileSpinOf(id, level);
        class_4597.class_4598 buffers = context.method_51450();
        class_4587 pose = context.method_51448();

        pose.method_22903();

        try {
            // z = 100 lifts the model above the cell background.
            pose.method_46416(x + size / 2f, y + size / 2f, 100f);

            // Fit the model to the square, then scale it by the spell's own size field.
            float fit = size * BASE_SCALE * scale;
            // Y is negated because GUI Y grows downward while model Y grows upward.
            pose.method_22905(fit, -fit, fit);

            // Tilted and spun like the in-world projectile.
            pose.method_22907(new Quaternionf().rotateX(TILT * (float) (Math.PI / 180.0)));
            pose.method_22907(new Quaternionf()
                    .rotateY(angle(spin) * (float) (Math.PI / 180.0)));

            SpellEngineCompat.renderProjectileModel(id, level, pose, buffers, LIGHT);

            // Flushed here so the model draws under this pose, before the pop.
            buffers.method_22993();
        } catch (Throwable fault) {
            CombatStyles.LOGGER.debug("Spell preview render failed", fault);

            // The blank cell is the fallback, never a crash.
        } finally {
            // Always popped, so the pose stack stays balanced even after a failure.
            pose.method_22909();
        }
    }

    /**
     * Current spin angle in degrees, turning {@code spin + IDLE_SPIN} degrees per
     * 50 ms tick on the wall clock.
     */
    private static float angle(float spin) {
        double degreesPerTick = spin + IDLE_SPIN;
        // Milliseconds per full turn. For example, spin 4 gives 6°/tick, so 60 ticks or 3000 ms
        // per turn.
        double period = FULL_TURN / degreesPerTick * TICK_MILLIS;

        return (float) (System.currentTimeMillis() % (long) period
                / period * FULL_TURN);
    }

    private static class_2960 idOf(String spellId) {
        // Without Spell Engine there is no id, so callers draw nothing.
        if (spellId == null || spellId.isBlank() || !SpellEngineCompat.isLoaded()) {
            return null;
        }

        return class_2960.method_12829(spellId);
    }
}
