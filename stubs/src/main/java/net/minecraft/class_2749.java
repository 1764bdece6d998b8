// Stand-in for Minecraft's HealthUpdateS2CPacket (class_2749); not Mojang's code.
package net.minecraft;

public record class_2749(float health, int food, float saturation) implements class_2596<Object> {
}
