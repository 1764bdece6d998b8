package net.jalvoto.combat_styles.entity;

import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1405;
import net.minecraft.class_1657;
import net.minecraft.class_4051;

/**
 * Targets what the summon's owner is fighting. The freshest of three leads wins,
 * and the pet is re-aimed whenever one of them changes:
 * <ul>
 *   <li>the owner's last attack target</li>
 *   <li>whatever last hurt the owner</li>
 *   <li>whatever last hurt the summon itself</li>
 * </ul>
 * <p>
 * Each lead carries its own age, and freshest means smallest. Only leads inside
 * {@link #MAX_LEAD_AGE} ticks count.
 */
public class SummonOwnerTargetGoal extends class_1405 {
    /// Ten seconds.
    private static final int MAX_LEAD_AGE = 200;

    /**
     * A lead marks its feeder as reported only when it is followed. A lead that loses the
     * comparison stays unreported and can still win on a later check.
     */
    private record Lead(class_1309 target, int age, Runnable seen) {}

    /// What each feeder has already reported about, keyed by the stamp value they
    /// had then.
    private int seenAssist = Integer.MIN_VALUE;
    /**
     * Starting at Integer.MIN_VALUE means the first stamp read from a feeder counts as new unless
     * it equals that value.
     */
    private int seenDefend = Integer.MIN_VALUE;
    private int seenRetaliate = Integer.MIN_VALUE;

    /// The lead picked in {@code method_6264}, followed once the goal starts.
    private Lead chosen;

    public SummonOwnerTargetGoal(class_1308 summon) {
        super(summon, false);
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    /// Starts whenever some lead is fresh and valid.
    @Override
    public boolean method_6264() {
        // This is recomputed on every call, so chosen is overwritten, with null when no lead
        // qualifies.
        this.chosen = this.freshest();
        return this.chosen != null;
    }

    @Override
    public void method_6269() {
        // follow runs before the super call, so field_6664 already holds the lead's target when
        // super runs.
        this.follow(this.chosen);
        super.method_6269();
    }

    /// Re-aim while the hunt runs, so a new lead changes the quarry in place.
    @Override
    public boolean method_6266() {
        Lead fresh = this.freshest();
        // The target is compared by identity. Following a lead marks its stamp as reported, so the
        // same stamp cannot re-aim the mob again.
        if (fresh != null && fresh.target() != this.field_6660.method_5968()) {
            this.follow(fresh);
        }
        return super.method_6266();
    }

    /// Releases the mob's target only if it is still the one this goal was chasing.
    @Override
    public void method_6270() {
        // Captured before the super call so the check below uses the target this goal chased.
        class_1309 chased = this.field_6664;
        super.method_6270();
        // Only cleared when unchanged, so a target set by something else in the meantime is kept.
        if (chased != null && this.field_6660.method_5968() == chased) {
            SummonBrains.setTarget(this.field_6660, null);
        }
    }

    private void follow(Lead lead) {
        if (lead == null) {
            return;
        }
        // Marked as reported before aiming. freshest then skips this stamp until the feeder stamps
        // again.
        lead.seen().run();
        SummonBrains.setTarget(this.field_6660, lead.target());
        this.field_6664 = lead.target();
    }

    /// The freshest of the three valid leads, skipping feeders whose stamp has
    /// already been reported.
    private Lead freshest() {
        class_1657 owner = SummonOwner.ownerPlayer(this.field_6660);
        if (owner == null) {
            return null;
        }
        Lead best = null;

        int assistStamp = owner.method_6083();
        if (assistStamp != this.seenAssist) {
            // The age is counted on the owner's own tick count, e.g. field_6012 1000 with stamp
            // 900 gives age 100. A stale lead is not marked as reported.
            best = newer(best, this.valid(owner.method_6052(), owner.field_6012 - assistStamp,
                () -> this.seenAssist = assistStamp));
        }
        int defendStamp = owner.method_6117();
        if (defendStamp != this.seenDefend) {
            best = newer(best, this.valid(owner.method_6065(), owner.field_6012 - defendStamp,
                () -> this.seenDefend = defendStamp));
        }
        // The retaliation age uses the summon's own ticks and stamp, not the owner's.
        int retaliateStamp = this.field_6660.method_6117();
        if (retaliateStamp != this.seenRetaliate) {
            best = newer(best, this.valid(this.field_6660.method_6065(), this.field_6660.field_6012 - retaliateStamp,
                () -> this.seenRetaliate = retaliateStamp));
        }
        return best;
    }

    private Lead valid(class_1309 candidate, int age, Runnable seen) {
        // The age limit is inclusive: age 200 passes and 201 does not.
        if (candidate == null || age > MAX_LEAD_AGE || !SummonAi.huntable(this.field_6660, candidate)
            || !this.method_6328(candidate, class_4051.field_18092)) {
            return null;
        }
        return new Lead(candidate, age, seen);
    }

    /// Ties keep what was already chosen, so two feeders reporting the same strike
    /// do not flip the hunt back and forth between themselves.
    private static Lead newer(Lead current, Lead candidate) {
        if (candidate == null) {
            return current;
        }
        // The strict less-than keeps the earlier lead on a tie. Ties therefore resolve in the
        // order assist, defend, retaliate.
        return current == null || candidate.age() < current.age() ? candidate : current;
    }
}
