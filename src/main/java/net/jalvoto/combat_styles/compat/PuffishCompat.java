package net.jalvoto.combat_styles.compat;

import dev.architectury.platform.Platform;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.compat.puffish.PuffishBridge;

/**
 * The optional bridge to Pufferfish's Skills.
 *
 * <p>Every touch point with Pufferfish's Skills' code goes through this class, and it checks
 * {@link #isLoaded()} first, so a call on a server without the mod just returns early and the
 * bridge class is never loaded.</p>
 */
public final class PuffishCompat {

    public static final String MOD_ID = "puffish_skills";

    /**
     * Null means not yet asked. The first call stores the platform's answer and every later call
     * reuses it.
     */
    private static Boolean loaded;

    private PuffishCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = Platform.isModLoaded(MOD_ID);
        }
        return loaded;
    }

    /** Set up the Pufferfish's Skills integration. No-op otherwise. */
    public static void init() {
        if (isLoaded()) {
            PuffishBridge.init();
        }
    }

    /** Per-tick update. No-op otherwise. */
    public static void tick(MinecraftServer server) {
        if (isLoaded()) {
            PuffishBridge.tick(server);
        }
    }

    /** Re-check a player's Pufferfish's Skills trees right away. No-op otherwise. */
    public static void checkTreesNow(class_3222 player) {
        if (isLoaded()) {
            PuffishBridge.checkTreesNow(player);
        }
    }

    /**
     * Flip the unlocked state of one of Pufferfish's Skills' categories for a player. No-op (and
     * returns {@code false}) when Pufferfish's Skills isn't installed.
     */
    public static boolean setCategoryUnlocked(class_3222 player, class_2960 categoryId, boolean unlocked) {
        // Without Pufferfish's Skills this returns false before the bridge is touched, so
        // PuffishBridge never loads.
        if (!isLoaded()) {
            return false;
        }
        PuffishBridge.setCategoryUnlocked(player, categoryId, unlocked);
        // True only means the request reached the bridge. It does not report whether the
        // category's state actually changed.
        return true;
    }

    /** Drop a player's tracked state. No-op otherwise. */
    public static void forget(UUID playerId) {
        if (isLoaded()) {
            PuffishBridge.forget(playerId);
        }
    }
}
