// Stand-in for Minecraft's Equipment (class_5151); not Mojang's code.
package net.minecraft;

/** An item worn in one equipment slot. */
public interface class_5151 {
    class_1304 method_7685();

    static class_5151 method_48957(class_1799 stack) {
        // A block item whose block is equipment gives null here, while Minecraft also returns that
        // block.
        return stack.method_7909() instanceof class_5151 equipment ? equipment : null;
    }
}
