package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.jalvoto.combat_styles.network.SwungAttackPayload;

/**
 * The server's declaration of which attack my own most recent swing fired, received through
 * {@link net.jalvoto.combat_styles.network.SwungAttackPayload}.
 */
public final class ClientSwing {

    private ClientSwing() {
    }

    /**
     * tick is the local game time when the declaration arrived. serial counts declarations for the
     * player.
     */
    private record Declared(int slot, int size, String animation, String hitbox, long tick,
                            float aimX, float aimZ, long serial) {
    }

    private static final Map<UUID, Declared> DECLARED = new ConcurrentHashMap<>();
    /**
     * forget and consume never clear SERIALS. Serials therefore keep rising, so a new declaration
     * can be told apart from an old one even when its fields are equal.
     */
    private static final Map<UUID, Long> SERIALS = new ConcurrentHashMap<>();

    /** No declared slot. */
    public static final int NO_SLOT = -1;

    /** A declaration older than this many ticks is ignored. */
    private static final int STALE_TICKS = 20;


    public static void declare(class_1309 player, SwungAttackPayload payload) {
        if (player == null || payload == null) return;
        // merge starts at 1, so the first declaration gets serial 1. serialOf returns -1 only when
        // nothing is held.
        long serial = SERIALS.merge(player.method_5667(), 1L, Long::sum);
        DECLARED.put(player.method_5667(), new Declared(
                payload.slotIndex(), payload.sequenceSize(),
                payload.animation(), payload.hitbox(), player.method_37908().method_8510(),
                payload.aimX(), payload.aimZ(), serial));
    }

    /**
     * The serial of the newest declaration held for her, or {@code -1} when there is none.
     */
    public static long serialOf(class_1309 player) {
        Declared declared = player == null ? null : DECLARED.get(player.method_5667());
        return declared == null ? -1L : declared.serial();
    }

    /**
     * The declared horizontal aim as a flat unit vector, or {@code null} when there is no fresh declaration
     * or its aim is (near) zero.
     */
    public static class_243 declaredAim(class_1309 player) {
        Declared declared = fresh(player);
        if (declared == null) return null;
        // An aim of (3, 4) has length 5 and becomes (0.6, 0, 0.8).
        double length = Math.sqrt(declared.aimX() * declared.aimX() + declared.aimZ() * declared.aimZ());
        // An aim this short has no usable direction, so it counts the same as having no aim.
        if (length <= 0.0001) return null;
        return new class_243(declared.aimX() / length, 0, declared.aimZ() / length);
    }

    public static void forget(UUID playerId) {
        DECLARED.remove(playerId);
    }

    /**
     * Drops her current declaration.
     */
    public static void consume(class_1309 player) {
        if (player == null) return;
        DECLARED.remove(player.method_5667());
    }

    /**
     * Whether a fresh declaration names this attack. No fresh declaration counts as not played.
     */
    public static boolean played(class_1309 player, int comboCount, WeaponAttributes.Attack attack) {
        if (player == null || attack == null) return false;
        Declared declared = fresh(player);
        if (declared == null) return false;
        return matches(declared, attack);
    }

    /** Whether a fresh declaration is held for her. */
    public static boolean hasDeclaration(class_1309 player) {
        return fresh(player) != null;
    }

    private static Declared fresh(class_1309 player) {
        if (player == null) return null;
        Declared declared = DECLARED.get(player.method_5667());
        if (declared == null) return null;
        // A declaration made at tick 100 is still fresh at tick 120 and is stale at 121. A
        // negative age counts as fresh.
        long age = player.method_37908().method_8510() - declared.tick();
        return age > STALE_TICKS ? null : declared;
    }

    /**
     * Whether a fresh declaration exists and names a different attack than this one.
     */
    public static boolean declaredElsewhere(class_1309 player, WeaponAttributes.Attack attack) {
        Declared declared = fresh(player);
        return declared != null && attack != null && !matches(declared, attack);
    }


    /**
     * Whether a fresh declaration names exactly this attack.
     */
    public static boolean matchesDeclared(class_1309 player, WeaponAttributes.Attack attack) {
        Declared declared = fresh(player);
        return declared != null && attack != null && matches(declared, attack);
    }

    /**
     * The slot of the fresh declaration, or {@link #NO_SLOT}.
     */
    public static int declaredSlot(class_1309 player) {
        Declared declared = fresh(player);
        return declared == null ? NO_SLOT : declared.slot();
    }

    /** The declared animation, regardless of age, or {@code null}. */
    public static String animationOf(class_1309 player) {
        // Unlike the other readers, this one skips the STALE_TICKS check.
        Declared declared = player == null ? null : DECLARED.get(player.method_5667());
        return declared == null ? null : declared.animation();
    }

    private static boolean matches(Declared declared, WeaponAttributes.Attack attack) {
        String animation = attack.animation();
        // A null animation on the attack never matches.
        if (animation == null || !animation.equals(declared.animation())) return false;
        // An attack without a hitbox is compared as an empty name. A declaration whose hitbox is
        // null never matches.
        String hitbox = attack.hitbox() == null ? "" : attack.hitbox().name();
        return hitbox.equals(declared.hitbox());
    }
}
