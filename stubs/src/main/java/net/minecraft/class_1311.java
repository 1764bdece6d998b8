// Stand-in for Minecraft's SpawnGroup (class_1311); not Mojang's code.
package net.minecraft;

/**
 * Only three constants here, and no capacity or despawn-distance fields; Minecraft's SpawnGroup
 * has more constants and those fields.
 */
public enum class_1311 {
    MONSTER,
    CREATURE,
    field_17715
}
