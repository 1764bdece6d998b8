// Stand-in for Minecraft's GameOptions (class_315); not Mojang's code.
package net.minecraft;

public class class_315 {
    public boolean field_1827;
    public final class_304 attackKey = new class_304("key.attack", class_3675.mouseButton(0), "key.categories.gameplay");
}
