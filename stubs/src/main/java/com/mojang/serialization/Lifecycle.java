// Stand-in for DataFixerUpper's Lifecycle (stability tag of a value); not Mojang's code.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");
    private final String name;

    private Lifecycle(String name) { this.name = name; }

    public static Lifecycle stable() { return STABLE; }

    public static Lifecycle experimental() { return EXPERIMENTAL; }

    public static Lifecycle deprecated(int since) { return new Lifecycle("Deprecated[" + since + "]"); }

    @Override
    public String toString() { return name; }
}
