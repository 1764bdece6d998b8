// Stand-in for Minecraft's Keyboard (class_309); not Mojang's code.
package net.minecraft;

/** Only the clipboard: the host hands keys and characters to the screen and key bindings itself. */
public class class_309 {
    private String clipboard = "";

    /**
     * The text is kept in a field, not put on the system clipboard as Minecraft's Keyboard does.
     */
    public void method_1455(String text) { this.clipboard = text; }
}
