// Stand-in for Brigadier's Message; not Mojang's code.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
