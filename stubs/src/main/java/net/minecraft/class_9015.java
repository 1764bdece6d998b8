// Stand-in for Minecraft's ScoreHolder (class_9015); not Mojang's code.
package net.minecraft;

public interface class_9015 {
    class_2561 method_5476();
}
