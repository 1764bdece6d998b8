package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1665;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to the weapon stack an arrow was fired from. */
@Mixin(class_1665.class)
public interface ArrowWeaponAccessor {
    /**
     * Setter only. field_51620 is written directly, and no getter is generated.
     */
    @Accessor("field_51620")
    void combat_styles$setFiredFromWeapon(class_1799 stack);
}
