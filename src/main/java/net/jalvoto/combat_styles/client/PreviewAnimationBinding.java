package net.jalvoto.combat_styles.client;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.class_742;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Plays {@link AnimationPreview}'s layer on the local player for the duration of a preview frame.
 */
public final class PreviewAnimationBinding {

    /** Priority of the preview layer on the player's animation stack. */
    private static final int LAYER_PRIORITY = 9000;

    private PreviewAnimationBinding() {}

    /** Adds the preview layer to the player's animation stack if the preview is available. */
    public static void bind(class_742 player, AnimationPreview preview) {
        // An unavailable preview has no layer to add, so the player's stack is left untouched;
        // unbind makes the same check, so the two calls always pair up.
        if (!preview.isAvailable()) {
            return;
        }
        AnimationStack stack = stackFor(player);
        if (stack != null) {
            stack.addAnimLayer(LAYER_PRIORITY, preview.layer());
        }
    }

    /** Removes the preview layer, restoring whatever the player was doing before. */
    public static void unbind(class_742 player, AnimationPreview preview) {
        if (!preview.isAvailable()) {
            return;
        }
        AnimationStack stack = stackFor(player);
        if (stack != null) {
            // This removes the same layer instance that bind added, so anything else on the stack
            // stays in place.
            stack.removeLayer(preview.layer());
        }
    }

    private static AnimationStack stackFor(class_742 player) {
        // Without the player animator library the access call is never made, and both bind and
        // unbind become no-ops.
        if (!CombatStyles.isPlayerAnimatorLoaded()) {
            return null;
        }
        try {
            return PlayerAnimationAccess.getPlayerAnimLayer(player);
        } catch (Throwable throwable) {
            // A failure here only means the preview does not animate; it must not break rendering.
            CombatStyles.LOGGER.debug("Unable to access the player animation stack", throwable);
            return null;
        }
    }
}
