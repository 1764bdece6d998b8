package net.jalvoto.combat_styles.equipment;

import java.util.stream.IntStream;

/**
 * Maps a combo count onto moveset slots: step {@code comboCount mod size}. Stateless.
 */
public final class ComboCycle {

    private ComboCycle() {
    }

    /** The slot is not among the live slots. */
    public static final int NOT_LIVE = -1;

    /** The slot step {@code comboCount} maps to, in a moveset of {@code size} attacks (0 for a moveless weapon). */
    public static int slotFor(int comboCount, int size) {
        // floorMod maps negative counts into range: -1 with size 3 gives slot 2.
        return size <= 0 ? 0 : Math.floorMod(comboCount, size);
    }

    /** Every slot of a moveset of {@code size} attacks; empty for a moveless weapon. */
    public static int[] all(int size) {
        return IntStream.range(0, Math.max(0, size)).toArray();
    }

    /**
     * The slot step {@code comboCount} maps to among the live slots. Falls back to {@link #slotFor} when
     * the live list is absent, empty, or as long as the moveset.
     */
    public static int slotOf(int[] live, int comboCount, int size) {
        // A live list as long as the moveset is ignored, even when its order differs from
        // 0..size-1.
        if (live == null || live.length == 0 || live.length == size) {
            return slotFor(comboCount, size);
        }
        // With live {0, 2}, comboCount 3 and size 4, the position is 3 mod 2 = 1, which is slot 2.
        return live[slotFor(comboCount, live.length)];
    }

    /**
     * The position of {@code slot} in the live list, or {@link #NOT_LIVE} when it is not there.
     */
    public static int positionOf(int[] live, int slot) {
        if (live != null) {
            for (int position = 0; position < live.length; position++) {
                // When a slot appears more than once, the first position is returned.
                if (live[position] == slot) return position;
            }
        }
        return NOT_LIVE;
    }
}
