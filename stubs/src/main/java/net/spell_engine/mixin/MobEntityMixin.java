// Stand-in for Spell Engine's mob mixin; not that mod's code.
package net.spell_engine.mixin;

import java.util.UUID;
import net.minecraft.class_1308;
import net.spell_engine.api.spell.summon.SpellSummoned;
import net.spell_engine.entity.SummonedEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Lets any mob be a spell summon, owned by whoever summoned it. */
@Mixin(class_1308.class)
public abstract class MobEntityMixin implements SummonedEntity, SpellSummoned {
    @Unique private UUID spell_engine$owner;

    @Override
    public UUID getOwnerUuid() { return spell_engine$owner; }

    @Override
    public void setOwnerUuid(UUID owner) { this.spell_engine$owner = owner; }

    @Override
    public void onSummonedBySpell(SpellSummoned.Args args) {
        if (args.owner() != null) this.spell_engine$owner = args.owner().method_5667();
    }
}
