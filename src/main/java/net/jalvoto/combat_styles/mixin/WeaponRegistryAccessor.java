/*
 * Gives static access to WeaponRegistry's registrations and containers maps, both keyed by
 * class_2960.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.Map;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WeaponRegistry.class)
public interface WeaponRegistryAccessor {

    @Accessor(value = "registrations", remap = false)
    static Map<class_2960, WeaponAttributes> combat_styles$registrations() {
        // Mixin replaces this body when the accessor is applied; the AssertionError is reached
        // only if the interface is used without that.
        throw new AssertionError();
    }

    @Accessor(value = "containers", remap = false)
    static Map<class_2960, AttributesContainer> combat_styles$containers() {
        throw new AssertionError();
    }
}
