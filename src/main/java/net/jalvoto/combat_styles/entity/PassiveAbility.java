package net.jalvoto.combat_styles.entity;

/**
 * An ability that runs when an event happens to its host rather than on the host's own cadence.
 * It is a <b>{@link SummonAbility}</b> all the same and is tuned like any other, but it fires on its
 * trigger (<b>{@link #on()}</b>), beside whatever the host is doing.
 */
public interface PassiveAbility extends SummonAbility {

    /**
     * A chance at or above this value fires every time and skips the random roll in
     * PassiveRunner.react.
     */
    float ALWAYS = 1F;

    /**
     * The triggering event for this ability
     * @return the trigger (<b>{@link PassiveTrigger}</b>)
     */
    PassiveTrigger on();

    /**
     * Optionally, passives can have a chance to activate
     * @return chance in [0, 1]; default <b>1</b>
     */
    default float chance() {
        return ALWAYS;
    }

    @Override
    default AbilityKind kind() {
        // Every passive reports PASSIVE unless an implementation overrides this.
        return AbilityKind.PASSIVE;
    }
}
