// Stand-in for Player Animator's PlayerAnimationRegistry; not that library's code.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;

/** Animations by id. */
public final class PlayerAnimationRegistry {
    private static final Map<class_2960, KeyframeAnimation> ANIMATIONS = new ConcurrentHashMap<>();

    private PlayerAnimationRegistry() {}

    /**
     * This gives only what register put in. The library fills its registry from the animation
     * files of loaded resource packs.
     */
    public static KeyframeAnimation getAnimation(class_2960 id) { return ANIMATIONS.get(id); }

    public static void register(class_2960 id, KeyframeAnimation animation) { ANIMATIONS.put(id, animation); }
}
