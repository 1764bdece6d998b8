// Stand-in for Minecraft's Random (class_5819); not Mojang's code.
package net.minecraft;

public interface class_5819 {
    static class_5819 method_43047() {
        // Backed by java.util.Random rather than the game's own random source classes.
        return new Simple(new java.util.Random());
    }

    int method_43048(int bound);

    boolean method_43056();

    float method_43057();

    double method_43058();

    double method_43059();

    final class Simple implements class_5819 {
        private final java.util.Random random;

        Simple(java.util.Random random) {
            this.random = random;
        }

        @Override public int method_43048(int bound) { return random.nextInt(bound); }
        @Override public boolean method_43056() { return random.nextBoolean(); }
        @Override public float method_43057() { return random.nextFloat(); }
        @Override public double method_43058() { return random.nextDouble(); }
        @Override public double method_43059() { return random.nextGaussian(); }
    }
}
