package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3542;

/**
 * Where an ability is <em>aimed</em> — the {@link #pointFor point} it
 * projects a bolt / places a storm at.
 *
 * <ul>
 *   <li>{@link #LOOK} — from the owner's eyes along their view, or straight
 *       ahead of the body when there is no owner;</li>
 *   <li>{@link #OWNER} — at the owner's eyes, or the host's origin without
 *       one;</li>
 *   <li>{@link #SELF} — at the host's own origin;</li>
 *   <li>{@link #AHEAD} — out from the host's origin along the body's view;</li>
 *   <li>{@link #TARGET} — at the centre of its living enemy, looking along if
 *       it has none.</li>
 * </ul>
 */
public enum AbilityFocus implements class_3542 {
    TARGET,
    LOOK,
    SELF,
    OWNER,
    AHEAD;

    public static final Codec<AbilityFocus> CODEC = class_3542.method_28140(AbilityFocus::values);

    @Override
    public String method_15434() {
        // Lower-cased in Locale.ROOT, so the name is the same under every default locale; TARGET
        // reads as target.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The point this focus projects a bolt / places a storm at, for one beat
     * of one move.
     *
     * @param range the declared reach — what {@link #LOOK} throws the view
     *              along, and how far {@link #AHEAD} is thrown; never less
     *              than one block.
     */
    public class_243 pointFor(AbilityHost host, double range) {
        class_243 origin = host.origin();
        class_1657 owner = host.owner();
        // A zero or negative range still throws the point one block out, so AHEAD and LOOK never
        // sit on the origin itself; a range of 0.4 is used as 1.0.
        double reach = Math.max(1.0, range);
        // Computed for every focus, because AHEAD uses it directly and it is the ownerless
        // fallback for LOOK and, through LOOK, for TARGET.
        class_243 ahead = origin.method_1019(host.body().method_5720().method_1021(reach));

        return switch (this) {
            case TARGET -> {
                class_1309 enemy = host.target();
                // A null enemy, or one that fails method_5805, is not aimed at; the point falls
                // back to the look point rather than a stale body.
                yield enemy == null || !enemy.method_5805() ? lookPoint(owner, reach, ahead) : enemy.method_5829().method_1005();
            }
            case LOOK -> lookPoint(owner, reach, ahead);
            case SELF -> origin;
            // Without an owner this is the host's origin, which is not the same as LOOK's fallback
            // of the point ahead.
            case OWNER -> owner == null ? origin : owner.method_33571();
            case AHEAD -> ahead;
        };
    }

    /**
     * Along the owner's view from their eyes. No owner keeps the point at the
     * fallback.
     */
    private static class_243 lookPoint(class_1657 owner, double reach, class_243 fallback) {
        return owner == null
                ? fallback
                : owner.method_33571().method_1019(owner.method_5720().method_1021(reach));
    }
}
