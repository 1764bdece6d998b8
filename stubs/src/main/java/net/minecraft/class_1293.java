// Stand-in for Minecraft's StatusEffectInstance (class_1293); not Mojang's code.
package net.minecraft;

/** One active status effect: its kind, remaining ticks (-1 for infinite) and amplifier. */
public class class_1293 {
    public static final int INFINITE = -1;

    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean showParticles;
    private boolean showIcon;

    public class_1293(class_6880<class_1291> type) {
        this(type, 0, 0);
    }

    public class_1293(class_6880<class_1291> type, int duration) {
        this(type, duration, 0);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean visible) {
        this(type, duration, amplifier, ambient, visible, visible);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient,
                      boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_1293(class_1293 other) {
        this(other.type, other.duration, other.amplifier, other.ambient, other.showParticles, other.showIcon);
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean shouldShowParticles() {
        return showParticles;
    }

    public boolean shouldShowIcon() {
        return showIcon;
    }

    public boolean isInfinite() {
        return duration == INFINITE;
    }

    /** Takes over a stronger level, or a longer duration at the same level; true when changed. */
    public boolean upgrade(class_1293 other) {
        // Minecraft keeps a weaker but longer effect hidden and restores it when the stronger one
        // runs out, and clears ambient only when the newcomer is not ambient or something else
        // changed; this stub discards the weaker effect and copies any differing flag.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfinite()
                && (other.isInfinite() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.showParticles != showParticles || other.showIcon != showIcon) {
            ambient = other.ambient;
            showParticles = other.showParticles;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** Runs one tick of the effect on the entity; false once it has run out. */
    public boolean update(class_1309 entity) {
        if (!isInfinite() && duration <= 0) return false;
        class_1291 effect = type.comp_349();
        if (effect.canApplyUpdateEffect(duration, amplifier) && !effect.method_5572(entity, amplifier)) {
            return false;
        }
        if (!isInfinite()) duration--;
        return isInfinite() || duration > 0;
    }

    @Override
    public String toString() {
        return type.comp_349().getTranslationKey() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
