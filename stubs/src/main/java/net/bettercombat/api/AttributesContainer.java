// Stand-in for Better Combat's AttributesContainer; not that mod's code.
package net.bettercombat.api;

/** One weapon_attributes file as written: an optional parent id and its own attributes. */
public record AttributesContainer(String parent, WeaponAttributes attributes) {}
