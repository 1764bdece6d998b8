/*
 * Keeps one SkillChoices.Data per class_1657, exposed through SkillChoices.Holder, and persists it
 * under CombatStylesSkillChoices. It is written at the end of method_5652 and read back at the end
 * of method_5749 when the key is present.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.jalvoto.combat_styles.skill.SkillChoices;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerSkillChoicesMixin implements SkillChoices.Holder {

    @Unique private final SkillChoices.Data combat_styles$skillChoices = new SkillChoices.Data();

    @Override
    public SkillChoices.Data combat_styles$skillChoices() {
        return combat_styles$skillChoices;
    }

    @Inject(method = "method_5652", at = @At("TAIL"), require = 1)
    private void combat_styles$saveChoices(class_2487 tag, CallbackInfo callback) {
        // Injected at TAIL, so the entry is added after the rest of method_5652 has filled the
        // tag.
        tag.method_10566("CombatStylesSkillChoices", combat_styles$skillChoices.save());
    }

    @Inject(method = "method_5749", at = @At("TAIL"), require = 1)
    private void combat_styles$loadChoices(class_2487 tag, CallbackInfo callback) {
        // Without the key, the data keeps its constructed state.
        if (tag.method_10545("CombatStylesSkillChoices")) {
            combat_styles$skillChoices.load(tag.method_10562("CombatStylesSkillChoices"));
        }
    }
}
