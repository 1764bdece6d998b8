// Stand-in for Minecraft's DamageType (class_8110); not Mojang's code.
package net.minecraft;

/** A kind of damage: its message id and the hunger exhaustion a hit costs. */
public record class_8110(String msgId, float exhaustion) {
}
