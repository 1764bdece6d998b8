// Stand-in for Minecraft's Enchantment (class_1887); not Mojang's code.
package net.minecraft;

/** An enchantment kind: its description and highest level. */
public record class_1887(class_2561 description, int maxLevel) {
}
