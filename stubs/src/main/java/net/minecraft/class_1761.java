// Stand-in for Minecraft's ItemGroup (class_1761); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A creative tab: a name, an icon and the stacks its entry collector adds. */
public class class_1761 {
    private final class_7915 row;
    private final int column;
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private final class_7914 entryCollector;

    class_1761(class_7915 row, int column, class_2561 displayName, Supplier<class_1799> iconSupplier, class_7914 entryCollector) {
        this.row = row;
        this.column = column;
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
        this.entryCollector = entryCollector;
    }

    public class_2561 getDisplayName() { return displayName; }

    public class_1799 getIcon() { return iconSupplier.get(); }

    /** The stacks the entry collector adds for the context, in order, as the creative screen fills the tab. */
    public List<class_1799> displayStacks(class_8128 context) {
        List<class_1799> stacks = new ArrayList<>();
        // Stacks go straight into the list, so duplicates and counts other than one are kept,
        // while Minecraft's tab entries throw on both.
        entryCollector.accept(context, stacks::add);
        return stacks;
    }

    public enum class_7915 {
        TOP,
        BOTTOM
    }

    /** Adds stacks to a tab. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);
    }

    /** Fills a tab's entries. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    /** What a tab is filled for: operator tabs shown, and the registries. */
    public record class_8128(boolean hasPermissions, class_7225.class_7874 lookup) {
    }

    public static class class_7913 {
        private final class_7915 row;
        private final int column;
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> iconSupplier = () -> class_1799.field_8037;
        private class_7914 entryCollector = (context, entries) -> {};

        public class_7913(class_7915 row, int column) {
            this.row = row;
            this.column = column;
        }

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.iconSupplier = iconSupplier;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(row, column, displayName, iconSupplier, entryCollector);
        }
    }
}
