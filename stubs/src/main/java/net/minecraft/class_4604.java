// Stand-in for Minecraft's Frustum (class_4604); not Mojang's code. Only a type: nothing is culled.
package net.minecraft;

public class class_4604 {
}
