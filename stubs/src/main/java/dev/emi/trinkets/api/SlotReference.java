// Stand-in for Trinkets' SlotReference; not that mod's code.
package dev.emi.trinkets.api;

/** One slot: its inventory and index. */
public record SlotReference(TrinketInventory inventory, int index) {}
