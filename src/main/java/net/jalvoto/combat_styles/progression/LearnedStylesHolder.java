package net.jalvoto.combat_styles.progression;

/** Exposes a player's learned-styles map. */
public interface LearnedStylesHolder {
    /**
     * Returns the learned-styles map carried by this holder.
     *
     * @return the holder's LearnedStyles instance
     */
    LearnedStyles combat_styles$learned();
}
