// Stand-in for Spell Engine's player mixin; not that mod's code.
package net.spell_engine.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellTriggers;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.container.SpellContainerSource;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives players their gathered spells, cast state and cast options; regathers spells when their sources change;
 * fires MELEE_IMPACT when the player's attack hits.
 */
@Mixin(class_1657.class)
public abstract class PlayerEntityMixin implements SpellContainerSource.Owner, SpellCaster.Entity, SpellCaster.Player {
    @Unique private SpellContainerSource.Result spell_engine$containers = SpellContainerSource.Result.EMPTY;
    @Unique private final Map<class_2960, List<Spell.Modifier>> spell_engine$modifiers = new HashMap<>();
    @Unique private final SpellCaster.Options spell_engine$options = new SpellCaster.Options();
    @Unique private Spell spell_engine$casting;
    @Unique private List<Object> spell_engine$version;

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void spell_engine$updateContainers(CallbackInfo callback) {
        class_1657 player = (class_1657) (Object) this;
        if (player.method_37908().method_8608()) return;
        List<Object> version = SpellContainerSource.versionOf(player);
        if (!version.equals(spell_engine$version)) {
            spell_engine$version = version;
            SpellContainerSource.update(player);
        }
    }

    @ModifyExpressionValue(method = "method_7324",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5643(Lnet/minecraft/class_1282;F)Z"))
    private boolean spell_engine$meleeImpact(boolean hit, @Local(argsOnly = true) class_1297 target) {
        class_1657 player = (class_1657) (Object) this;
        if (hit && !player.method_37908().method_8608()) {
            SpellTriggers.onEvent(new SpellTriggers.Event(Spell.Trigger.Type.MELEE_IMPACT, player, target));
        }
        return hit;
    }

    @Override
    public SpellContainerSource.Result getSpellContainers() { return spell_engine$containers; }

    @Override
    public void setSpellContainers(SpellContainerSource.Result result) {
        this.spell_engine$containers = result;
        spell_engine$options.invalidateOptions();
    }

    @Override
    public Map<class_2960, List<Spell.Modifier>> spellModifierCache() { return spell_engine$modifiers; }

    @Override
    public boolean isCastingSpell() { return spell_engine$casting != null; }

    @Override
    public Spell getCastedSpell() { return spell_engine$casting; }

    @Override
    public void setCastedSpell(Spell spell) { this.spell_engine$casting = spell; }

    @Override
    public SpellCaster.Interactor getInteractor() { return spell_engine$options; }
}
