package net.jalvoto.combat_styles.compat;

/** A spell's channel profile: the interval between pulses and the total duration. */
public record SpellChannel(int interval, int duration) {

    public static final SpellChannel NONE = new SpellChannel(0, 0);

    public boolean isChanneled() {
        // A channel needs more than one pulse. Interval 10 with duration 20 counts; 10 with 10
        // does not, and NONE never does.
        return interval > 0 && duration > interval;
    }
}
