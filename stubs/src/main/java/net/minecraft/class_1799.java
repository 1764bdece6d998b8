// Stand-in for Minecraft's ItemStack (class_1799); not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** An item, a count, and the item's default components with this stack's changes on top. */
public final class class_1799 implements class_9322 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ItemStack");

    public static final class_1799 field_8037 = new class_1799((Void) null);

    /** {"id": item id, "count": n, "components": {id: value, "!id": {}}}; empty stacks do not encode. */
    public static final Codec<class_1799> field_24671 = Codec.lazyInitialized(() -> RecordCodecBuilder.<class_1799>create(i -> i.group(
            class_7923.field_41178.method_39673().fieldOf("id").forGetter(class_1799::method_7909),
            Codec.INT.optionalFieldOf("count", 1).forGetter(class_1799::method_7947),
            class_9326.field_49589.optionalFieldOf("components", class_9326.field_49588).forGetter(class_1799::method_57380))
            .apply(i, class_1799::new)).validate(stack -> stack.method_7960()
                    ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack)));

    private final class_1792 item;
    private final class_9335 components;
    private int count;

    private class_1799(Void empty) {
        this.item = null;
        this.components = new class_9335(class_9323.field_50234);
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item.method_8389(), count, new class_9335(item.method_8389().method_57347()));
    }

    public class_1799(class_1935 item, int count, class_9326 changes) {
        this(item.method_8389(), count, class_9335.method_57934(item.method_8389().method_57347(), changes));
    }

    private class_1799(class_1792 item, int count, class_9335 components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.AIR || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.AIR : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.method_47983(method_7909()).method_40220(tag);
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public int method_7914() {
        return method_57825(class_9334.field_50071, 1);
    }

    /** Takes up to {@code amount} items off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_46651(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        return new class_1799(item, count, components.method_57941());
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    @Override
    public class_9323 method_57353() {
        return method_7960() ? class_9323.field_50234 : components;
    }

    public <T> T method_57379(class_9331<? super T> type, T value) {
        return components.method_57938(type, value);
    }

    public <T> T method_57381(class_9331<? extends T> type) {
        return components.method_57939(type);
    }

    public class_9326 method_57380() {
        return method_7960() ? class_9326.field_49588 : components.method_57940();
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    public boolean method_7963() {
        return method_57826(class_9334.field_50072) && method_57826(class_9334.field_49629);
    }

    public int method_7919() {
        return Math.clamp(method_57825(class_9334.field_49629, 0), 0, method_7936());
    }

    public void method_7974(int damage) {
        method_57379(class_9334.field_49629, Math.clamp(damage, 0, method_7936()));
    }

    public int method_7936() {
        return method_57825(class_9334.field_50072, 0);
    }

    /** Wears the stack by {@code amount}; at full damage one item of it breaks. Creative players take no wear. */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        if (!method_7963() || amount <= 0) return;
        if (entity != null && entity.method_37908().method_8608()) return;
        if (entity instanceof class_1657 player && player.method_31549().field_7477) return;
        // The full amount is added, with no Unbreaking reduction and no break callback or
        // equipment-break status, all of which Minecraft's damage applies.
        int damage = method_7919() + amount;
        if (damage >= method_7936()) {
            method_7934(1);
            method_7974(0);
        } else {
            method_7974(damage);
        }
    }

    /** A player crafted this stack. */
    public void method_7982(class_1937 world, class_1657 player, int amount) {
        // The amount is ignored and no crafted statistic is counted, unlike Minecraft, which adds
        // the amount to the player's crafted-item stat before calling the item hook.
        method_7909().method_54465(this, world, player);
    }

    public class_1269 method_7920(class_1657 user, class_1309 entity, class_1268 hand) {
        return method_7909().method_7847(this, user, entity, hand);
    }

    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        if (custom != null) return custom;
        class_2561 itemName = method_57824(class_9334.field_50239);
        return itemName != null ? itemName : method_7909().method_7864(this);
    }

    /** The name line (in the rarity's color), then the item's own lines; advanced adds durability and id. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        class_1814 rarity = method_57825(class_9334.field_50073, class_1814.field_8906);
        lines.add(class_2561.method_43473().method_10852(method_7964()).method_27692(rarity.method_58413()));
        // Only the item's own lines follow the name: Minecraft's tooltip also adds enchantment,
        // lore, attribute-modifier and other component lines, and a component count in the
        // advanced view.
        method_7909().method_7851(this, context, lines, type);
        if (type.method_8035()) {
            if (method_7963() && method_7919() > 0) {
                lines.add(class_2561.method_43469("item.durability", method_7936() - method_7919(), method_7936()));
            }
            lines.add(class_2561.method_43470(class_7923.field_41178.method_10221(method_7909()).toString()).method_27692(class_124.field_1063));
        }
        return lines;
    }

    public Optional<class_5632> method_32347() {
        return method_7909().method_32346(this);
    }

    public class_9304 method_58657() {
        return method_57825(class_9334.field_49633, class_9304.field_49385);
    }

    /** Each attribute modifier of this stack that applies in {@code slot}. */
    public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        method_57825(class_9334.field_49636, class_9285.field_49326).method_57482(slot, consumer);
    }

    /** Each attribute modifier of this stack whose slot group is exactly {@code slot}. */
    public void method_60617(class_9274 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        method_57825(class_9334.field_49636, class_9285.field_49326).method_57481(slot, consumer);
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return field_24671.encodeStart(class_6903.method_46632(class_2509.field_11560, registries), this).getOrThrow();
    }

    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        return field_24671.parse(class_6903.method_46632(class_2509.field_11560, registries), nbt)
                .resultOrPartial(error -> LOGGER.error("Tried to load invalid item: '{}'", error));
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
