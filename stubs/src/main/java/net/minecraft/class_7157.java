// Stand-in for Minecraft's CommandRegistryAccess (class_7157); not Mojang's code.
package net.minecraft;

/** Registry access handed to command registration; carries the registry manager. */
public record class_7157(class_5455 registries) {
}
