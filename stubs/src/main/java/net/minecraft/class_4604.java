// Stand-in for Minecraft's Frustum (class_4604); not Mojang's code. Sees everything.
package net.minecraft;

public class class_4604 {
    public boolean isVisible(class_238 box) { return true; }
}
