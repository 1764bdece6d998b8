// Stand-in for Minecraft's OverlayTexture (class_4608); not Mojang's code.
package net.minecraft;

public class class_4608 {
    /** No hurt tint, no white flash: u 0, v 10 packed as u | v << 16. */
    public static final int field_21444 = 10 << 16;
}
