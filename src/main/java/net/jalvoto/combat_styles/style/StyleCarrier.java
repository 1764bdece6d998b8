package net.jalvoto.combat_styles.style;

/**
 * Marker interface.
 */
public interface StyleCarrier {
}
