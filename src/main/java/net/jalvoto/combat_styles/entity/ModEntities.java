/*
 * Registers the mod's entity types through a deferred register under the "combat_styles"
 * namespace. Loading this class only queues SLASH_WAVE; register() has to run for it to reach the
 * game's entity type registry.
 */
package net.jalvoto.combat_styles.entity;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_7924;

public final class ModEntities {

    public static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create("combat_styles", class_7924.field_41266);

    /**
     * Hitbox dimensions passed to method_17687: 2 wide and 1 tall.
     */
    private static final float WIDTH = 2.0F;
    private static final float HEIGHT = 1.0F;

    private static final int TRACKING_RANGE = 6;
    /**
     * Passed to method_27300 below, so the entity's updates are sent every tick.
     */
    private static final int UPDATE_INTERVAL = 1;

    public static final RegistrySupplier<class_1299<SlashWaveEntity>> SLASH_WAVE =
            ENTITIES.register("slash_wave",
                    () -> class_1299.class_1300.method_5903(SlashWaveEntity::new, class_1311.field_17715)
                            .method_17687(WIDTH, HEIGHT)
                            .method_27299(TRACKING_RANGE)
                            .method_27300(UPDATE_INTERVAL)
                            .method_5905("combat_styles:slash_wave"));

    private ModEntities() {
    }

    public static void register() {
        ENTITIES.register();
    }
}
