// Stand-in for Minecraft's Profiler (class_3695); not Mojang's code. Profiling is a no-op here.
package net.minecraft;

public interface class_3695 {
    class_3695 EMPTY = new class_3695() {};
}
