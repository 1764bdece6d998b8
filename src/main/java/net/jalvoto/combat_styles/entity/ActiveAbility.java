/*
 * Marks a summon ability as active by fixing its kind to AbilityKind.ACTIVE.
 */
package net.jalvoto.combat_styles.entity;

public interface ActiveAbility extends SummonAbility {

    @Override
    default AbilityKind kind() {
        return AbilityKind.ACTIVE;
    }
}
