// Stand-in for DataFixerUpper's K1 type-constructor marker; not Mojang's code.
package com.mojang.datafixers.kinds;

public interface K1 {
}
