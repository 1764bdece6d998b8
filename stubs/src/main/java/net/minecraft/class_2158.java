// Stand-in for Minecraft's CommandFunction (class_2158); not Mojang's code.
package net.minecraft;

import java.util.List;

/** A function: its id and its command lines. */
public record class_2158(class_2960 id, List<String> lines) {
}
