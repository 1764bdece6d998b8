// Stand-in for Minecraft's MemoryModuleState (class_4141); not Mojang's code.
package net.minecraft;

public enum class_4141 {
    VALUE_PRESENT,
    VALUE_ABSENT,
    field_18458
}
