/*
 * Turns a stack's declared use into activation events and item cooldowns. specOf finds the UseSpec
 * through the stack's equipment definition, and the other methods read it again on each call.
 * begin fires START. A non-channelling spec applies its cooldown at once. A channelling spec
 * instead puts a per-player tick counter in CHANNELLING, which tick advances and release removes.
 * tick may fire CHANNEL events and release may fire RELEASE, and each event reaches
 * EquipmentActivation.used as a UseEvent. The press and channel handlers are separate callbacks
 * that pressed and channelStarted forward to when they are set.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class EquipmentUse {

    /**
     * Hold ticks so far per player UUID while channelling. begin creates the entry at 0, tick
     * increments it, and release or forget removes it.
     */
    private static final Map<UUID, Integer> CHANNELLING = new ConcurrentHashMap<>();

    /**
     * Volatile, so a handler set on one thread is seen by callers on other threads.
     */
    private static volatile BiConsumer<class_1657, class_1799> pressHandler;

    private static volatile BiConsumer<class_1657, class_1799> channelHandler;

    public static void setPressHandler(BiConsumer<class_1657, class_1799> handler) {
        pressHandler = handler;
    }

    public static void setChannelHandler(BiConsumer<class_1657, class_1799> handler) {
        channelHandler = handler;
    }

    public static void pressed(class_1657 player, class_1799 stack) {
        // Read once into a local so a concurrent change of the handler between the null check and
        // the call cannot turn it into a null call.
        BiConsumer<class_1657, class_1799> handler = pressHandler;
        if (handler != null) handler.accept(player, stack);
    }

    public static void channelStarted(class_1657 player, class_1799 stack) {
        BiConsumer<class_1657, class_1799> handler = channelHandler;
        if (handler != null) handler.accept(player, stack);
    }

    private EquipmentUse() {}

    public static void forget(UUID playerId) {
        CHANNELLING.remove(playerId);
    }

    public static UseSpec specOf(class_1799 stack) {
        // A null stack, a stack whose method_7960 is true, or an empty registry gives NONE without
        // looking up a definition.
        if (stack == null || stack.method_7960() || EquipmentRegistry.isEmpty()) return UseSpec.NONE;
        EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
        return definition == null ? UseSpec.NONE : definition.use();
    }

    public static boolean declaresUse(class_1799 stack) {
        return !specOf(stack).isEmpty();
    }

    public static int durationOf(class_1799 stack) {
        return specOf(stack).duration();
    }

    public static boolean blocked(class_1657 player, class_1799 stack) {
        UseSpec spec = specOf(stack);
        // Blocked only when the spec is declared, its cooldown is positive, and method_7904
        // reports true for the stack's item, so specs without a cooldown are never blocked.
        return !spec.isEmpty()
                && spec.cooldown().ticks() > 0
                && player.method_7357().method_7904(stack.method_7909());
    }

    public static void begin(class_1657 player, class_1799 stack) {
        UseSpec spec = specOf(stack);
        if (spec.isEmpty() || blocked(player, stack)) return;
        if (!spec.channels()) {
            trigger(player, stack, spec, 0, UsePhase.START);
            spend(player, stack, spec);
            return;
        }
        // The counter starts at 0, so the first tick call makes elapsed 1.
        CHANNELLING.put(player.method_5667(), 0);
        trigger(player, stack, spec, 0, UsePhase.START);
    }

    public static void tick(class_1657 player, class_1799 stack, int remaining) {
        UseSpec spec = specOf(stack);
        if (spec.isEmpty() || !spec.channels()) return;
        Integer held = CHANNELLING.get(player.method_5667());
        if (held == null) return;
        int elapsed = held + 1;
        CHANNELLING.put(player.method_5667(), elapsed);
        // Nothing fires on a tick unless the spec repeats and started accepts the new elapsed
        // count.
        if (!spec.repeats() || !spec.started(elapsed)) return;
        // With channelStart 10 and channelTicks 5, the modulus is zero at elapsed 10, 15, 20 and
        // so on, so CHANNEL fires and the cooldown applies on those ticks.
        if ((elapsed - spec.channelStart()) % spec.channelTicks() == 0) {
            trigger(player, stack, spec, elapsed, UsePhase.CHANNEL);
            spend(player, stack, spec);
        }
    }

    public static void release(class_1657 player, class_1799 stack, int remaining) {
        UseSpec spec = specOf(stack);
        // The entry is removed before the spec is checked, so it is dropped even when the spec no
        // longer channels. A missing entry, from no begin or after forget, counts as 0 held ticks.
        Integer held = CHANNELLING.remove(player.method_5667());
        if (spec.isEmpty() || !spec.channels()) return;
        int elapsed = held == null ? 0 : held;
        // Letting go before the required ticks fires nothing and applies no cooldown.
        if (elapsed < spec.required()) return;
        trigger(player, stack, spec, elapsed, UsePhase.RELEASE);
        // The cooldown is applied here only when the spec's completion phase is RELEASE.
        if (spec.completion() == UsePhase.RELEASE) spend(player, stack, spec);
    }

    private static void trigger(class_1657 player, class_1799 stack, UseSpec spec, int heldTicks, UsePhase phase) {
        EquipmentActivation.used(player, new UseEvent(stack, spec.kind(), heldTicks, phase));
    }

    private static void spend(class_1657 player, class_1799 stack, UseSpec spec) {
        applyCooldown(player, stack, spec);
    }

    private static void applyCooldown(class_1657 player, class_1799 stack, UseSpec spec) {
        int ticks = spec.cooldown().ticks();
        // A zero or negative cooldown sets nothing.
        if (ticks <= 0) return;
        class_1792 item = stack.method_7909();
        player.method_7357().method_7906(item, ticks);
    }
}
