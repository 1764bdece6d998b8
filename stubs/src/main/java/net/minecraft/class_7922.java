// Stand-in for Minecraft's DefaultedRegistry (class_7922); not Mojang's code.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {}
