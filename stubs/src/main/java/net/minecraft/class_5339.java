// Stand-in for Minecraft's LootFunctionType (class_5339); not Mojang's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A kind of loot function: the codec that reads and writes it. */
public record class_5339<T extends class_117>(MapCodec<T> codec) {
}
