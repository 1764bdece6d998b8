package net.jalvoto.combat_styles.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.equipment.AbilityTuning;

/**
 * Per-body ability runtime: the current cast and its progress, a queued
 * cast, per-ability cooldown lockouts, the recast timer, the body's bound
 * profile, slot and pool walk, an optional despawn clock with its one-shot
 * finale, and the tuning of the entry being cast.
 *
 * <p>It knows nothing about what a cast does; callers drive the casting and
 * read the state kept here.
 */
public final class AbilityCaster {

    /** The resting script id. */
    public static final String IDLE = "idle";
    /** Sentinel {@link #nextRecastAt} value for "no recast timer armed". */
    private static final long UNSCHEDULED = -1L;
    /** The slot an unbound body reports until {@link #bind} names one. */
    private static final int UNBOUND_SLOT = 0;
    // NBT keys written by save and read by load
    private static final String TAG_PROFILE = "AbilityProfile";
    private static final String TAG_SLOT = "AbilitySlot";
    private static final String TAG_STEP = "AbilityStep";
    // The optional lifespan: ticks left until despawn, absent = permanent
    private static final String TAG_LIFE = "AbilityLife";
    // The finale's charge — persisted once spent
    private static final String TAG_FINALE = "AbilityFinaleSpent";
    /** Sentinel {@link #life} value for "no despawn clock armed". */
    private static final int NO_LIFE = -1;

    /** Current script id ("idle" when resting). */
    private String current = IDLE;
    /** Ticks elapsed in the current script. */
    private int elapsed;
    /** Ticks left; the script ends when this hits 0. */
    private int remaining;
    /** A requested cast, taken by the caller through {@link #takeQueued}. */
    private String queued;
    /** Position where the current cast began. */
    private class_243 castStart;
    // each ability's game time when its lockout ends
    private final Map<String, Long> readyAt = new HashMap<>();
    // the recast timer: next game time a cast is due, and the interval it was armed with
    private long nextRecastAt = UNSCHEDULED;
    private int recastInterval;
    // the body's walk through its pool — persisted
    private int step;
    // the body's bound slot — persisted
    private int slot = UNBOUND_SLOT;
    // this body's selected profile id — persisted
    private String profileKey;
    // the despawn clock: ticks left, {@link #NO_LIFE} while unarmed — persisted
    private int life = NO_LIFE;
    // the finale's once-per-clock charge — persisted
    private boolean finaleSpent;
    /** The entry's tuning while a cast runs; cleared when it stops. */
    private AbilityTuning entryTuning;
    /** The ability ids {@link #entryTuning} applies to. */
    private final Set<String> entryAbilities = new HashSet<>();

    public boolean acting() {
        return !IDLE.equals(current);
    }

    public String current() {
        return current;
    }

    public int elapsed() {
        return elapsed;
    }

    public class_243 castStart() {
        return castStart;
    }

    /**
     * Starts a cast of {@code ability} lasting {@code duration} ticks (at
     * least one). When {@code cooldown > 0} the ability is locked out for
     * the cast's length plus {@code cooldown}, measured from the start —
     * unless the ability is null or blank, which starts idle instead.
     */
    public void begin(String ability, int duration, int cooldown, long gameTime, class_243 origin) {
        // Ids are stored through AbilityConfig.key, as in ready and holdUntil, so lockouts match
        // whichever spelling callers pass.
        current = (ability == null || ability.isBlank()) ? IDLE : AbilityConfig.key(ability);
        elapsed = 0;
        // A zero or negative duration still runs for one tick.
        remaining = Math.max(1, duration);
        castStart = origin;
        // Example: a start at 100 with duration 20 and cooldown 40 locks until 160. put
        // overwrites, so this can shorten a longer lockout, unlike holdUntil.
        if (cooldown > 0 && acting()) {
            readyAt.put(current, gameTime + remaining + cooldown);
        }
    }

    /** Advances one tick. @return true when this tick completed the script. */
    public boolean advance() {
        elapsed++;
        remaining--;
        // This reports completion but does not reset state. The caller is expected to call stop.
        // With a duration of 1, the first advance returns true.
        return remaining <= 0;
    }

    /**
     * Stashes the tuning of the entry a cast is about to run, bound to every
     * non-blank id the entry runs for, so {@link #tuned} applies it only to
     * those abilities. A null or empty {@code tuning} binds no tuning.
     */
    public void useEntry(Optional<AbilityTuning> tuning, String... ids) {
        // Both a null Optional and an empty one clear the tuning.
        entryTuning = tuning == null ? null : tuning.orElse(null);
        entryAbilities.clear();
        // Ids are normalized and collected into a set, so the same ability passed twice (for
        // example, with no swap) is held once.
        for (String id : ids) if (id != null && !id.isBlank()) entryAbilities.add(AbilityConfig.key(id));
    }

    /** True while the bound entry runs this ability. */
    public boolean holdsEntryFor(String ability) {
        return ability != null && entryAbilities.contains(AbilityConfig.key(ability));
    }

    /**
     * The config entry with the bound entry's tuning laid over it, when a
     * tuning is bound for this ability; otherwise the entry unchanged.
     */
    public AbilityConfig.Entry tuned(String id, AbilityConfig.Entry entry) {
        // The overlay applies only when a tuning is bound, the entry exists, and the id belongs to
        // the bound entry.
        return entryTuning != null && entry != null && holdsEntryFor(id)
                ? entryTuning.over(entry) : entry;
    }

    /** Returns to idle, clearing progress, the origin and the bound entry (recast schedule untouched). */
    public void stop() {
        // The recast timer and cooldowns survive, so stopping a cast does not reset the cadence.
        entryTuning = null;
        entryAbilities.clear();
        current = IDLE;
        elapsed = 0;
        remaining = 0;
        castStart = null;
    }

    /** Requests a cast for the caller to pick up. */
    public void queue(String ability) {
        queued = ability;
    }

    /** The pending queued cast id, cleared on read, or null when none is waiting. */
    public String takeQueued() {
        // Read-once: a second call returns null until queue is called again.
        String q = queued;
        queued = null;
        return q;
    }

    /** Drops any pending queued cast. */
    public void clearQueue() {
        queued = null;
    }

    /**
     * Locks {@code ability} out until {@code gameTime}, never shortening an
     * existing lockout. Null or blank abilities are ignored.
     */
    public void holdUntil(String ability, long gameTime) {
        if (ability == null || ability.isBlank()) return;
        // Example: an existing lockout at 200 held until 150 stays at 200.
        readyAt.merge(AbilityConfig.key(ability), gameTime, Math::max);
    }

    /** True when {@code ability} has no lockout or its lockout has expired. */
    public boolean ready(String ability, long gameTime) {
        Long r = readyAt.get(AbilityConfig.key(ability));
        // Ready on the lockout tick itself, not one tick after.
        return r == null || gameTime >= r;
    }

    /**
     * The recast check: at {@code interval <= 0} the timer is disarmed and
     * nothing is due; an unarmed timer is armed {@code interval} ticks out
     * and reports not due; otherwise due once its time is reached.
     *
     * @return true when a recast is due
     */
    public boolean recastDue(long gameTime, int interval) {
        if (interval <= 0) {
            // Disarming here means a later positive interval starts a fresh full wait.
            nextRecastAt = UNSCHEDULED;
            return false;
        }
        if (nextRecastAt == UNSCHEDULED) {
            nextRecastAt = gameTime + interval;
            // The interval is remembered so quicken knows how far one interval reaches.
            recastInterval = interval;
            return false;
        }
        return gameTime >= nextRecastAt;
    }

    /**
     * Pulls an armed recast in by {@code ratio * interval} ticks, floored at
     * {@code gameTime}. Does nothing with no armed timer, no interval, or
     * {@code ratio <= 0}.
     */
    public void quicken(long gameTime, float ratio) {
        if (nextRecastAt == UNSCHEDULED || recastInterval <= 0 || ratio <= 0.0F) return;
        // Example: interval 40 and ratio 0.25 pull the due time in by 10 ticks. A due time of 140
        // at tick 135 becomes max(135, 130) = 135, never in the past.
        nextRecastAt = Math.max(gameTime, nextRecastAt - Math.round(recastInterval * ratio));
    }

    /** Books the next recast {@code interval} ticks out. */
    public void scheduleRecast(long gameTime, int interval) {
        // A negative interval is stored as 0, which makes quicken a no-op.
        recastInterval = Math.max(0, interval);
        // a non-positive interval disarms, mirroring recastDue's own branch
        nextRecastAt = interval > 0 ? gameTime + interval : UNSCHEDULED;
    }

    /** The next pool step, advancing the walk. */
    public int nextStep() {
        // Post-increment: the first call returns 0. After Integer.MAX_VALUE calls the counter
        // wraps to negative.
        return step++;
    }

    /** Binds the body to its selected profile and slot. */
    public void bind(String key, int slotIndex) {
        this.profileKey = key;
        this.slot = slotIndex;
    }

    /** This body's selected profile id, or null when unbound. */
    public String profileKey() {
        return profileKey;
    }

    /** This body's slot, 0 until bound. */
    public int slot() {
        return slot;
    }

    // -- the despawn lifespan ------------------------------------------------

    /**
     * Arms the despawn clock at {@code ticks} left; a non-positive value
     * disarms it. Either way the finale's charge is restored.
     */
    public void setLife(int ticks) {
        // setLife(0) disarms the clock; it does not expire it immediately.
        this.life = ticks > 0 ? ticks : NO_LIFE;
        this.finaleSpent = false;
    }

    /** True while a clock is armed. */
    public boolean hasLife() {
        return life != NO_LIFE;
    }

    /** Ticks left on the clock ({@link #NO_LIFE} while unarmed). */
    public int life() {
        return life;
    }

    /**
     * Ticks the clock down once, stopping at zero.
     *
     * @return true when the clock is armed and has run out
     */
    public boolean tickLife() {
        if (life == NO_LIFE) return false;
        if (life > 0) life--;
        // This keeps returning true on every tick after running out, so one-shot behaviour depends
        // on finaleSpent.
        return life <= 0;
    }

    /** True once the finale has been spent. */
    public boolean finaleSpent() {
        return finaleSpent;
    }

    /** Spends the finale. */
    public void spendFinale() {
        this.finaleSpent = true;
    }

    /** Persists the profile, slot, step, armed clock and spent finale. */
    public void save(class_2487 tag) {
        // A null key is not written, and load turns the absent key back into null.
        if (profileKey != null) tag.method_10582(TAG_PROFILE, profileKey);
        tag.method_10569(TAG_SLOT, slot);
        tag.method_10569(TAG_STEP, step);
        // the despawn clock is only written while armed
        if (life != NO_LIFE) tag.method_10569(TAG_LIFE, life);
        if (finaleSpent) tag.method_10556(TAG_FINALE, true);
    }

    /** Restores what {@link #save} wrote; cast state is not persisted. */
    public void load(class_2487 tag) {
        // Cast progress, the queued cast, lockouts and the recast timer are neither saved nor
        // touched here.
        this.profileKey = tag.method_10545(TAG_PROFILE) ? tag.method_10558(TAG_PROFILE) : null;
        this.slot = tag.method_10550(TAG_SLOT);
        this.step = tag.method_10550(TAG_STEP);
        // absent = no clock (the NO_LIFE sentinel)
        this.life = tag.method_10545(TAG_LIFE) ? tag.method_10550(TAG_LIFE) : NO_LIFE;
        // The flag is written only when true, so an absent key must read as unspent.
        this.finaleSpent = tag.method_10577(TAG_FINALE);
    }
}
