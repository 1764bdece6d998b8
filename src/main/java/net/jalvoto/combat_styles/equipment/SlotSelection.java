package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * Which sequence slots a swing-keyed effect applies to. Two shapes: a {@link Range} between two slots, with
 * an optional {@code except} list of slots it skips, or a loose {@code indices} list. Negative slots count
 * from the end, so {@code -1} is the last slot.
 */
public record SlotSelection(Optional<Range> range, List<Integer> indices) {
    public record Range(int from, int to, List<Integer> except) {
        public Range(int from, int to) {
            this(from, to, List.of());
        }

        /**
         * Inclusive between two slots. {@code -1} counts from the end, so {@code to: -1} is the last slot at
         * any sequence size. Absent {@code from}/{@code to} default to the first and last slot; {@code except}
         * lists resolved slots to skip.
         */
        public static final Codec<Range> CODEC = Customs.wrap(Range.class, RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("from", FIRST).forGetter(Range::from),
                Codec.INT.optionalFieldOf("to", LAST).forGetter(Range::to),
                Codec.INT.listOf().optionalFieldOf("except", List.of()).forGetter(Range::except)
        ).apply(i, Range::new)));

        /**
         * A null except list reads as empty and is copied, so the range cannot change afterwards.
         */
        public Range {
            except = except == null ? List.of() : List.copyOf(except);
        }
    }

    /** Slot 0 — the range's low end when {@code from} is absent. */
    public static final int FIRST = 0;
    /** {@code -1}: the last slot, at any sequence size — the range's high end when {@code to} is absent. */
    public static final int LAST = -1;

    /** Range form ({@code "slot": {"from": 0, "to": -1}}) or the bare list ({@code "slot": [0, 2]}). */
    public static final Codec<SlotSelection> CODEC = Customs.wrap(SlotSelection.class, Codec.either(
            Range.CODEC, Codec.INT.listOf())
            .xmap(either -> either.map(r -> new SlotSelection(Optional.of(r), List.of()),
                              indices -> new SlotSelection(Optional.empty(), indices)),
                  sel -> sel.range().isPresent()
                          ? Either.left(sel.range().get())
                          : Either.right(sel.indices())));

    /**
     * A null indices list reads as empty, which selects nothing.
     */
    public SlotSelection {
        indices = indices == null ? List.of() : List.copyOf(indices);
    }

    /** Whether {@code slotIndex} (a zero-based position in this {@code sequenceSize}-wide sequence) is selected. */
    public boolean matches(int slotIndex, int sequenceSize) {
        // A negative slot index never matches. Negative numbers are only meaningful in the
        // configured from, to, except and indices values.
        if (sequenceSize <= 0 || slotIndex < 0) {
            return false;
        }
        if (range.isPresent()) {
            int lo = resolve(range.get().from(), sequenceSize);
            int hi = resolve(range.get().to(), sequenceSize);
            // Min and max make a reversed range work. Example at size 5: from -1, to 1 resolves to
            // 4 and 1, which selects slots 1 to 4.
            return slotIndex >= Math.min(lo, hi) && slotIndex <= Math.max(lo, hi)
                    && !listed(range.get().except(), slotIndex, sequenceSize);
        }
        return listed(indices, slotIndex, sequenceSize);
    }

    private static boolean listed(List<Integer> indices, int slotIndex, int sequenceSize) {
        for (int index : indices) {
            if (resolve(index, sequenceSize) == slotIndex) {
                return true;
            }
        }
        return false;
    }

    /** A negative slot counts from the end, so {@code -1} is the last slot regardless of sequence size. */
    public static int resolve(int index, int sequenceSize) {
        // Example at size 5: -1 gives 4 and -5 gives 0. -6 gives -1, which no slot index matches.
        return index < 0 ? sequenceSize + index : index;
    }
}
