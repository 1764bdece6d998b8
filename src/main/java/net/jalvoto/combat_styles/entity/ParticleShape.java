package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3542;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * The geometry of a particle effect.
 * <p>
 * Each form ignores the options that mean nothing to it: a {@code SPIRAL} uses the turns, a {@code COLUMN}
 * the height, and {@code CLOUD} the spread.
 */
public record ParticleShape(Form form, float radius, int points, float height, float turns, float yOffset, boolean grow) {

    /** <b>JSON key:</b> the particle shape. */
    public static final String KEY = "particle_shape";
    public static final String KEY_FORM = "form";
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_POINTS = "points";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_TURNS = "turns";
    public static final String KEY_Y_OFFSET = "y_offset";
    public static final String KEY_GROW = "grow";

    /** <b>Tuning path:</b> a radius of zero takes the tuned radius. */
    public static final float FROM_TUNING = 0.0F;
    /** <b>Tuning path:</b> zero points takes the tuned point count. */
    public static final int POINTS_FROM_TUNING = 0;

    /** <b>Rendered:</b> the default height, in blocks, of a spiral or column. */
    public static final float DEFAULT_HEIGHT = 2.0F;
    /** <b>Rendered:</b> the default turns of a spiral. */
    public static final float DEFAULT_TURNS = 2.0F;
    /** <b>Rendered:</b> no vertical offset from the centre. */
    public static final float NO_OFFSET = 0.0F;

    /** <b>Rendered:</b> a full turn, in radians. */
    private static final double FULL_TURN = Math.PI * 2.0;
    /** <b>Rendered:</b> the golden angle, in radians, between successive points of a sphere. */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

    /** <b>Rendered:</b> no motion or spread. */
    private static final double STILL = 0.0;
    /** <b>Rendered:</b> one point to spawn. */
    private static final int SINGLE = 1;
    /** <b>Rendered:</b> the fewest points a shape draws, so the divisions by {@code count - 1} stay defined. */
    private static final int MIN_POINTS = 2;
    /** <b>Rendered:</b> the smallest tuned radius. */
    private static final double MIN_RADIUS = 0.1;
    /** <b>Rendered:</b> the end of the progress range. */
    private static final double FULL_PROGRESS = 1.0;
    /** <b>Rendered:</b> the pole-to-pole span of a unit sphere. */
    private static final double SPHERE_SPAN = 2.0;
    /** <b>Rendered:</b> the particle speed of a cloud. */
    private static final double CLOUD_SPEED = 0.05;

    /** The shape used when none is given: a cloud sized by tuning. */
    public static final ParticleShape DEFAULT = new ParticleShape(Form.CLOUD, FROM_TUNING, POINTS_FROM_TUNING,
            DEFAULT_HEIGHT, DEFAULT_TURNS, NO_OFFSET, false);

    /** Reads and writes a shape; every field is optional. */
    public static final Codec<ParticleShape> CODEC = Customs.wrap(ParticleShape.class,
            RecordCodecBuilder.create(instance -> instance.group(
            Form.CODEC.optionalFieldOf(KEY_FORM, Form.CLOUD).forGetter(ParticleShape::form),
            Codec.FLOAT.optionalFieldOf(KEY_RADIUS, FROM_TUNING).forGetter(ParticleShape::radius),
            Codec.INT.optionalFieldOf(KEY_POINTS, POINTS_FROM_TUNING).forGetter(ParticleShape::points),
            Codec.FLOAT.optionalFieldOf(KEY_HEIGHT, DEFAULT_HEIGHT).forGetter(ParticleShape::height),
            Codec.FLOAT.optionalFieldOf(KEY_TURNS, DEFAULT_TURNS).forGetter(ParticleShape::turns),
            Codec.FLOAT.optionalFieldOf(KEY_Y_OFFSET, NO_OFFSET).forGetter(ParticleShape::yOffset),
            Codec.BOOL.optionalFieldOf(KEY_GROW, false).forGetter(ParticleShape::grow))
            .apply(instance, ParticleShape::new)));

    /** <b>Constructor:</b> a null form becomes a cloud. */
    public ParticleShape {
        // Only a null form is replaced here; a zero or negative radius or point count is kept and
        // falls back to tuning in draw.
        form = form == null ? Form.CLOUD : form;
    }

    /**
     * The geometries the points can take.
     */
    public enum Form implements class_3542 {
        /** Points scattered around the centre by {@code spread}. */
        CLOUD,
        /** A horizontal circle of {@code radius}. */
        RING,
        /** Points spread evenly over a sphere of {@code radius}. */
        SPHERE,
        /** A straight line from the start point to the centre. */
        LINE,
        /** A helix of {@code radius} rising {@code height} over {@code turns}. */
        SPIRAL,
        /** A vertical line {@code height} tall. */
        COLUMN;

        /**
         * Reads and writes a form by the lower-case name from method_15434, so JSON uses "cloud",
         * "ring", "sphere", "line", "spiral" and "column".
         */
        public static final Codec<Form> CODEC = class_3542.method_28140(Form::values);

        @Override
        public String method_15434() {
            // Locale.ROOT keeps the lower-casing independent of the default locale, so the names
            // match on every system.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Draws this shape around the centre or, for {@code LINE}, from the start point to the centre.
     *
     * @param particle    the particle the points spawn
     * @param centre      the centre of the shape
     * @param from        the start point of a line
     * @param tunedRadius the radius used when this shape sets none
     * @param tunedPoints the point count used when this shape sets none
     * @param spread      the spread of a cloud
     * @param progress    how far through the effect, which only grow uses
     */
    public void draw(class_3218 level, class_2394 particle, class_243 centre, class_243 from, double tunedRadius,
            int tunedPoints, double spread, double progress) {
        // A points value of zero or below takes tunedPoints, and the result is floored at two so
        // count - 1 is never zero below. For example, points 0 with tunedPoints 1 gives 2.
        int count = Math.max(MIN_POINTS, points > 0 ? points : tunedPoints);
        // Only a positive radius overrides tuning, and it is used as given even below MIN_RADIUS.
        // The tuned radius is floored, so a tuned 0 becomes 0.1.
        double base = radius > FROM_TUNING ? radius : Math.max(MIN_RADIUS, tunedRadius);
        // Progress is clamped to [0, 1] before scaling, so a base of 3 at progress 0.5 gives 1.5,
        // and progress past 1 never overshoots.
        double size = grow ? base * Math.clamp(progress, 0.0, FULL_PROGRESS) : base;
        // Every form is drawn around this raised point; LINE also raises its start by the same
        // yOffset.
        class_243 at = centre.method_1031(0.0, yOffset, 0.0);
        switch (form) {
            // A cloud spawns all points in one call with spread on each axis, so size, and with it
            // radius and grow, has no effect on it.
            case CLOUD -> level.method_14199(particle, at.field_1352, at.field_1351, at.field_1350, count, spread,
                    spread, spread, CLOUD_SPEED);
            case RING -> {
                for (int index = 0; index < count; index++) {
                    // Dividing by count rather than count - 1 leaves the last point one step short
                    // of a full turn, so no two points overlap. Four points land at 0, π/2, π and
                    // 3π/2.
                    double angle = FULL_TURN * index / count;
                    point(level, particle, at.method_1031(Math.cos(angle) * size, STILL, Math.sin(angle) * size));
                }
            }
            case SPHERE -> {
                for (int index = 0; index < count; index++) {
                    // y runs from 1 at the first point down to -1 at the last, so both poles get a
                    // point. Three points give y = 1, 0, -1.
                    double y = FULL_PROGRESS - (double) index / (count - 1) * SPHERE_SPAN;
                    // Clamping at zero keeps rounding near the poles from passing a negative value
                    // to sqrt, which would give NaN.
                    double ring = Math.sqrt(Math.max(0.0, FULL_PROGRESS - y * y));
                    // Stepping by the golden angle spreads the points around the sphere instead of
                    // stacking them in a few vertical lines.
                    double angle = GOLDEN_ANGLE * index;
                    point(level, particle,
                            at.method_1031(Math.cos(angle) * ring * size, y * size, Math.sin(angle) * ring * size));
                }
            }
            case LINE -> {
                class_243 start = from.method_1031(0.0, yOffset, 0.0);
                // The first point sits at start and the last at the centre. A line ignores size,
                // so radius and grow do not change it.
                class_243 step = at.method_1020(start);
                for (int index = 0; index < count; index++) {
                    point(level, particle, start.method_1019(step.method_1021(index / (double) (count - 1))));
                }
            }
            case SPIRAL -> {
                for (int index = 0; index < count; index++) {
                    // along runs from 0 to 1 inclusive. With turns 2 and five points the angles
                    // are 0, π, 2π, 3π and 4π, rising by a quarter of height each step.
                    double along = index / (double) (count - 1);
                    double angle = FULL_TURN * turns * along;
                    point(level, particle,
                            at.method_1031(Math.cos(angle) * size, height * along, Math.sin(angle) * size));
                }
            }
            case COLUMN -> {
                for (int index = 0; index < count; index++) {
                    // The column ignores radius and grow; a height of 2 with three points gives
                    // offsets 0, 1 and 2.
                    point(level, particle, at.method_1031(0.0, height * index / (count - 1), 0.0));
                }
            }
        }
    }

    /**
     * Spawns one motionless particle at a point.
     *
     * @param level    the level
     * @param particle the particle to draw
     * @param at       the point to draw at
     */
    private static void point(class_3218 level, class_2394 particle, class_243 at) {
        level.method_14199(particle, at.field_1352, at.field_1351, at.field_1350, SINGLE, STILL, STILL, STILL, STILL);
    }
}
