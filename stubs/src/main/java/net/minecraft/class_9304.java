// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments and their levels; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(Map.of());

    /** Enchantment id -> level (enchantments resolved through the RegistryOps). */
    public static final Codec<class_9304> field_49386 = Codec.unboundedMap(class_6903.entryCodec(class_7924.field_41265), Codec.INT)
            .xmap(class_9304::new, c -> new LinkedHashMap<>(c.enchantments));

    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;

    private class_9304(Map<class_6880<class_1887>, Integer> enchantments) {
        this.enchantments = new Object2IntLinkedOpenHashMap<>(enchantments);
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 c && c.enchantments.equals(enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }
}
