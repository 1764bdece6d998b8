// Stand-in for Brigadier's CommandExceptionType; not Mojang's code.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
