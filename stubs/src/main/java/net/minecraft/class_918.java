// Stand-in for Minecraft's ItemRenderer (class_918); not Mojang's code. Draws nothing.
package net.minecraft;

public class class_918 {
}
