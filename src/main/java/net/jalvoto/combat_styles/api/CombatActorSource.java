package net.jalvoto.combat_styles.api;

import java.util.UUID;

import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the moveset an entity is wielding.
 */
@FunctionalInterface
public interface CombatActorSource {

    /**
     * @return the moveset {@code player} is wielding, or {@code null} when
     *         this source has nothing to offer
     */
    @Nullable UUID movesetOf(class_1309 player);
}
