/*
 * Gives each class_1657 one LearnedStyles reachable through LearnedStylesHolder. It is written to
 * the CombatStylesLearned key at the end of method_5652 and restored from that key at the end of
 * method_5749.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.jalvoto.combat_styles.progression.LearnedStyles;
import net.jalvoto.combat_styles.progression.LearnedStylesHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mirrors PlayerTreePoolsMixin's save/load discipline. */
@Mixin(class_1657.class)
public abstract class PlayerLearnedStylesMixin implements LearnedStylesHolder {

    /**
     * The field is final, so load must fill this instance, and any reference taken from
     * combat_styles$learned() stays the same object.
     */
    @Unique private final LearnedStyles combat_styles$learned = new LearnedStyles();

    @Override
    public LearnedStyles combat_styles$learned() {
        return combat_styles$learned;
    }

    @Inject(method = "method_5652", at = @At("TAIL"), require = 1)
    private void combat_styles$save(class_2487 tag, CallbackInfo callback) {
        tag.method_10566("CombatStylesLearned", combat_styles$learned.save());
    }

    @Inject(method = "method_5749", at = @At("TAIL"), require = 1)
    private void combat_styles$load(class_2487 tag, CallbackInfo callback) {
        // A missing key leaves the constructed LearnedStyles unchanged.
        if (tag.method_10545("CombatStylesLearned")) {
            combat_styles$learned.load(tag.method_10562("CombatStylesLearned"));
        }
    }
}
