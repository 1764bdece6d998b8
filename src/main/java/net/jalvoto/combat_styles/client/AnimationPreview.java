package net.jalvoto.combat_styles.client;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.class_2960;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.PoseTuning;

/**
 * Drives a preview animation layer for one animation id with an optional PoseTuning applied.
 * select records the id and tuning and calls play. play looks the id up in
 * PlayerAnimationRegistry, installs a fresh player built from PoseTuner.tuned, and sets a speed
 * modifier from the config. tick advances the layer and replays the animation once it finishes,
 * which makes the preview loop. Once an id fails to resolve, available stays false, so play and
 * tick do nothing for the rest of this instance.
 */
public final class AnimationPreview {
    private final ModifierLayer<KeyframeAnimationPlayer> layer = new ModifierLayer<>();
    private String currentAnimation;
    private PoseTuning tuning = PoseTuning.NONE;
    private boolean available = true;
    /**
     * Counts calls to tick, including calls made while unavailable.
     */
    private float age;

    public ModifierLayer<KeyframeAnimationPlayer> layer() {
        return this.layer;
    }

    public float age() {
        return this.age;
    }

    public boolean isAvailable() {
        return this.available && CombatStyles.isPlayerAnimatorLoaded();
    }

    public boolean isPlaying() {
        KeyframeAnimationPlayer player = this.layer.getAnimation();
        return player != null && player.isActive();
    }

    public String currentAnimation() {
        return this.currentAnimation;
    }

    public void select(String animationId) {
        if (animationId == null || animationId.isBlank()) {
            stop();
            this.currentAnimation = null;
            return;
        }
        // Reselecting the current id neither restarts the animation nor changes the tuning.
        if (animationId.equals(this.currentAnimation)) {
            return;
        }
        this.currentAnimation = animationId;
        play();
    }

    public void select(String animationId, PoseTuning poseTuning) {
        PoseTuning chosen = poseTuning == null ? PoseTuning.NONE : poseTuning;
        boolean sameAnimation = animationId != null && animationId.equals(this.currentAnimation);
        // A change of tuning alone still replays, so the same id is rebuilt with the new pose.
        if (sameAnimation && chosen.equals(this.tuning)) {
            return;
        }
        // The tuning is stored even when the id is blank, so a later play uses it.
        this.tuning = chosen;
        if (animationId == null || animationId.isBlank()) {
            stop();
            this.currentAnimation = null;
            return;
        }
        this.currentAnimation = animationId;
        play();
    }

    public PoseTuning tuning() {
        return this.tuning;
    }

    public void play() {
        if (!isAvailable() || this.currentAnimation == null) {
            return;
        }
        KeyframeAnimation animation = resolve(this.currentAnimation);
        if (animation == null) {
            // A single failed lookup disables the preview from then on, because nothing resets
            // this flag.
            this.available = false;
            this.layer.setAnimation(null);
            return;
        }
        // A new player is built on every call, so play always restarts from the first frame.
        this.layer.setAnimation(new KeyframeAnimationPlayer(PoseTuner.tuned(animation, this.tuning)));

        // Walks backwards so removing a modifier does not shift the indices still to be checked,
        // which clears every old SpeedModifier before one is added again.
        for (int i = this.layer.size() - 1; i >= 0; i--) {
            if (this.layer.getModifier(i) instanceof SpeedModifier) {
                this.layer.removeModifier(i);
            }
        }
        double speed = CombatStylesConfig.get().animationPreviewSpeed();
        // Speeds within 0.001 of 1 add no modifier, so 1.0005 plays at normal speed while 1.5 adds
        // SpeedModifier(1.5).
        if (Math.abs(speed - 1.0) > 0.001) {
            this.layer.addModifierLast(new SpeedModifier((float) speed));
        }
    }

    public void stop() {
        this.layer.setAnimation(null);
    }

    public void tick() {
        this.age += 1f;
        if (!isAvailable()) {
            return;
        }
        this.layer.tick();
        KeyframeAnimationPlayer player = this.layer.getAnimation();
        // A finished player is replaced through play, which loops the preview and also picks up
        // any change to the configured speed.
        if (player != null && !player.isActive()) {
            play();
        }
    }

    private KeyframeAnimation resolve(String animationId) {
        class_2960 parsed = class_2960.method_12829(animationId);
        if (parsed == null) {
            return null;
        }
        KeyframeAnimation direct = lookup(parsed);
        if (direct != null) {
            return direct;
        }

        // Falls back to the last path segment in the same namespace, so combat_styles:sword/slash
        // is retried as combat_styles:slash. A trailing slash skips the fallback.
        int slash = parsed.method_12832().lastIndexOf('/');
        if (slash >= 0 && slash < parsed.method_12832().length() - 1) {
            return lookup(class_2960.method_60655(parsed.method_12836(), parsed.method_12832().substring(slash + 1)));
        }
        return null;
    }

    private KeyframeAnimation lookup(class_2960 location) {
        try {
            // A registry entry that is not a KeyframeAnimation counts as missing.
            return PlayerAnimationRegistry.getAnimation(location) instanceof KeyframeAnimation animation
                    ? animation : null;
        } catch (Throwable throwable) {
            // Any lookup failure is logged at debug level and returns null, and play then treats
            // the id as unresolvable.
            CombatStyles.LOGGER.debug("Animation preview lookup failed for {}", location, throwable);
            return null;
        }
    }
}
