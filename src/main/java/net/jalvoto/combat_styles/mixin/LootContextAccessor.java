/*
 * Exposes field_927 on class_47, which LootTableRollMixin uses to tell the outermost loot table
 * from nested ones.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.Set;

import net.minecraft.class_47;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_47.class)
public interface LootContextAccessor {

    @Accessor("field_927")
    Set<class_47.class_8487<?>> combat_styles$visitedElements();
}
