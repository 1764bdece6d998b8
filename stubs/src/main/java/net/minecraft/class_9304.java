// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments and their levels; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(new Object2IntLinkedOpenHashMap<>(), true);

    /** Enchantment id -> level (enchantments resolved through the RegistryOps). */
    public static final Codec<class_9304> field_49386 = Codec.unboundedMap(class_6903.entryCodec(class_7924.field_41265), Codec.INT)
            .xmap(map -> new class_9304(new Object2IntLinkedOpenHashMap<>(map), true), c -> new LinkedHashMap<>(c.enchantments));

    public static final class_9139<class_9129, class_9304> field_49387 = class_9135.<class_9129, class_6880<class_1887>, Integer, Map<class_6880<class_1887>, Integer>>method_56377(
            LinkedHashMap::new, class_9135.method_56383(class_7924.field_41265), class_9135.field_48550)
            .method_56432(map -> new class_9304(new Object2IntLinkedOpenHashMap<>(map), true), c -> new LinkedHashMap<>(c.enchantments));

    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;
    private final boolean showInTooltip;

    private class_9304(Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    public int method_57536(class_6880<class_1887> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<class_6880<class_1887>> method_57534() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int method_57541() {
        return enchantments.size();
    }

    public boolean method_57543() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 c && c.enchantments.equals(enchantments) && c.showInTooltip == showInTooltip;
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }

    /** Builder: levels per enchantment; a level of 0 or less removes it. */
    public static final class class_9305 {
        private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;
        private final boolean showInTooltip;

        public class_9305(class_9304 base) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(base.enchantments);
            this.showInTooltip = base.showInTooltip;
        }

        public void method_57547(class_6880<class_1887> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void method_57550(class_6880<class_1887> enchantment, int level) {
            if (level > 0) enchantments.put(enchantment, Math.min(Math.max(level, enchantments.getInt(enchantment)), 255));
        }

        public class_9304 method_57549() {
            return new class_9304(new Object2IntLinkedOpenHashMap<>(enchantments), showInTooltip);
        }
    }
}
