package net.jalvoto.combat_styles.kit;

import net.minecraft.class_1657;
import net.minecraft.class_2487;

/**
 * Per-player record of whether a kit hook has been bound to this player.
 *
 * <p>Players that do not implement {@link Holder} carry no state and are never bound.
 */
public final class KitState {

    public static final String NBT_KEY = "CombatStylesKitState";
    private static final String KEY_BOUND = "bound";

    /** The stored state, saved under {@link #NBT_KEY}. */
    public static final class Data {
        /**
         * Only ever set to true here; load is the only way back to false, so reset leaves players
         * bound.
         */
        private boolean bound;

        public class_2487 save() {
            class_2487 tag = new class_2487();
            tag.method_10556(KEY_BOUND, bound);
            return tag;
        }

        public void load(class_2487 tag) {
            // A missing key reads as false, so empty data counts as unbound.
            this.bound = tag.method_10577(KEY_BOUND);
        }

        /** Takes over the state of another carrier. */
        public void copyFrom(Data other) {
            // Goes through save and load, so every field save writes is carried over.
            load(other.save());
        }
    }

    /** Implemented by players that carry kit state. */
    public interface Holder {

        Data combat_styles$kitState();
    }

    private KitState() {
    }

    public static boolean isBound(class_1657 player) {
        Data data = dataOf(player);
        // Non-holders always read as unbound.
        return data != null && data.bound;
    }

    /** Marks the player as bound to a kit. */
    public static void markBound(class_1657 player) {
        Data data = dataOf(player);
        // A no-op for non-holders, so they are never bound and tick scans them every interval.
        if (data != null) data.bound = true;
    }

    /** Copies the state from one player to another, e.g. when a player entity is replaced. */
    public static void copy(class_1657 from, class_1657 to) {
        Data source = dataOf(from);
        Data target = dataOf(to);
        // Skipped if either player carries no state; the target then keeps its own.
        if (source != null && target != null) target.copyFrom(source);
    }

    private static Data dataOf(class_1657 player) {
        return player instanceof Holder holder ? holder.combat_styles$kitState() : null;
    }
}
