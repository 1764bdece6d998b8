package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_6880;
import net.jalvoto.combat_styles.compat.TunedImpactFilter;
import net.spell_engine.api.spell.Spell;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a {@link TunedImpactFilter} decide on its own whether a spell impact
 * matches a modifier's filter; other filters are left to the engine.
 */
@Pseudo
@Mixin(targets = "net.spell_engine.internals.SpellModifiers", remap = false)
public abstract class SpellImpactFilterMixin {

    /**
     * Cancels at HEAD only for a TunedImpactFilter, so its answer fully replaces the engine's
     * check. For any other filter the engine's method runs unchanged.
     */
    @Inject(method = "impactMatches", at = @At("HEAD"), cancellable = true, remap = false)
    private static void combat_styles$tunedFilter(
            Spell.Impact impact, class_6880<Spell> spellEntry,
            Spell.Modifier.ImpactFilter filter, CallbackInfoReturnable<Boolean> cir) {
        if (filter instanceof TunedImpactFilter tuned) {
            cir.setReturnValue(tuned.accepts(impact, spellEntry));
        }
    }
}
