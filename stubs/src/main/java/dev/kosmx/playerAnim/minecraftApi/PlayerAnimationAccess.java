// Stand-in for Player Animator's PlayerAnimationAccess; not that library's code.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.class_742;

/** Each client player's animation stack. */
public final class PlayerAnimationAccess {
    private static final Map<class_742, AnimationStack> STACKS = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    public static synchronized AnimationStack getPlayerAnimLayer(class_742 player) {
        if (player == null) throw new IllegalArgumentException("no player");
        // This stub keeps each stack in a weak map keyed by player. The library keeps the stack on
        // the player object itself, added by its own mixin.
        return STACKS.computeIfAbsent(player, ignored -> new AnimationStack());
    }
}
