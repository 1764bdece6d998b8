package net.jalvoto.combat_styles.debug;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.jalvoto.combat_styles.affix.ProjectileUpkeep;

/**
 * Flight, impact and removal trace for
 * {@linkplain net.jalvoto.combat_styles.affix.ProjectileUpkeep.SpellShotSpec spell-shot}
 * projectiles, reported to the shot's owner.
 *
 * <p>Only server-side projectiles that are spell-shots are traced, and only
 * while {@link CombatDebug#enabled} holds for the owner. The flight line
 * names the nearest living entity around the projectile and its gap to it.
 */
public final class SpellShotTrace {

    /** Search radius for the nearest living entity around the projectile. */
    private static final double NEAR_RADIUS = 3.0;

    private static final String VECTOR_FORMAT = "(%.2f, %.2f, %.2f)";
    private static final String NUMBER_FORMAT = "%.2f";
    private static final String TRAVEL_FORMAT = "%.1f";

    private SpellShotTrace() {
    }

    /** Flight read: position, motion, rotation, box, nearest entity and gap, travel; silent with nothing near. */
    public static void flight(class_1676 projectile) {
        // Client-side copies are skipped, so each line is reported once, from the server.
        if (projectile == null || projectile.method_37908().method_8608()) return;
        ProjectileUpkeep.SpellShotSpec shot = ProjectileUpkeep.spellShotFor(projectile);
        // Projectiles that are not spell-shots are never traced.
        if (shot == null) return;
        class_1309 viewer = shot.owner();
        // Narration is gated on the shot's owner, and a null owner fails the gate.
        if (!CombatDebug.enabled(viewer)) return;

        class_243 position = projectile.method_19538();
        // nearest alive entity other than the shot's owner
        class_1309 nearest = projectile.method_37908()
                .method_8390(
                        class_1309.class,
                        projectile.method_5829().method_1014(NEAR_RADIUS),
                        living -> living != shot.owner() && living.method_5805())
                .stream()
                .min(Comparator.comparingDouble(living -> living.method_5829().method_49271(position)))
                .orElse(null);
        // With nothing alive within 3 blocks of the projectile's box, no flight line is sent, so
        // flight only speaks near a possible hit.
        if (nearest == null) return;

        // The gap is the square root of the same value used to pick the nearest entity. For
        // example, 2.25 prints as "1.50".
        class_238 box = nearest.method_5829();
        class_243 motion = projectile.method_18798();
        CombatDebug.note(viewer, "spellshot — flight"
                + " age " + projectile.field_6012
                + " pos " + vector(position)
                + " vel " + vector(motion)
                + " |v| " + number(motion.method_1033())
                + " rot " + number(projectile.method_36454()) + "/" + number(projectile.method_36455())
                + " bb " + number(projectile.method_17681()) + "x" + number(projectile.method_17682())
                + " near " + nearest.method_5477().getString()
                + " gap " + number(Math.sqrt(box.method_49271(position)))
                + " y " + number(box.field_1322) + ".." + number(box.field_1325)
                + " moved " + number(projectile.field_5994));
    }

    /** Impact read — what the projectile touched and how far it travelled. */
    public static void impact(class_1676 projectile, class_239 hitResult) {
        if (projectile == null || projectile.method_37908().method_8608()) return;
        ProjectileUpkeep.SpellShotSpec shot = ProjectileUpkeep.spellShotFor(projectile);
        if (shot == null) return;
        class_1309 viewer = shot.owner();
        if (!CombatDebug.enabled(viewer)) return;

        // Only entity hits name a target. Other hit kinds append nothing, and hitResult must be
        // non-null.
        String target = hitResult instanceof class_3966 entityHit ? " " + entityHit.method_17782().method_5477().getString() : "";
        CombatDebug.note(viewer, "spellshot — onHit " + hitResult.method_17783() + target + " travelled " + travel(projectile));
    }

    /** Final read for a removed projectile: removal reason, total travel and age. */
    public static void removed(class_1676 projectile) {
        // Only projectiles already flagged as removed report, so calling this early is a no-op.
        if (projectile == null || !projectile.method_31481() || projectile.method_37908().method_8608()) return;
        ProjectileUpkeep.SpellShotSpec shot = ProjectileUpkeep.spellShotFor(projectile);
        if (shot == null) return;
        class_1309 viewer = shot.owner();
        if (!CombatDebug.enabled(viewer)) return;

        CombatDebug.note(viewer, "spellshot — removed " + projectile.method_35049() + " travelled " + travel(projectile) + " age " + projectile.field_6012);
    }

    /** Distance covered, to one decimal. */
    private static String travel(class_1676 projectile) {
        // This prints the same field as flight's "moved", but to one decimal. For example, 12.345
        // becomes "12.3".
        return String.format(Locale.ROOT, TRAVEL_FORMAT, projectile.field_5994);
    }

    /** Compact vector triple, two decimals each. */
    private static String vector(class_243 point) {
        return String.format(Locale.ROOT, VECTOR_FORMAT, point.field_1352, point.field_1351, point.field_1350);
    }

    /** Two-place formatting. */
    private static String number(double value) {
        // Locale.ROOT keeps a '.' decimal separator whatever the host locale is.
        return String.format(Locale.ROOT, NUMBER_FORMAT, value);
    }
}
