// Stand-in for Minecraft's Random (class_5819); not Mojang's code.
package net.minecraft;

public interface class_5819 {
    static class_5819 method_43047() {
        return new Simple(new java.util.Random());
    }

    static class_5819 method_43049(long seed) {
        return new Simple(new java.util.Random(seed));
    }

    void method_43052(long seed);

    int method_43054();

    int method_43048(int bound);

    long method_43055();

    boolean method_43056();

    float method_43057();

    double method_43058();

    double method_43059();

    /** nextBetween(min, max), both inclusive. */
    default int method_43051(int min, int max) {
        return min + method_43048(max - min + 1);
    }

    final class Simple implements class_5819 {
        private final java.util.Random random;

        Simple(java.util.Random random) {
            this.random = random;
        }

        @Override public void method_43052(long seed) { random.setSeed(seed); }
        @Override public int method_43054() { return random.nextInt(); }
        @Override public int method_43048(int bound) { return random.nextInt(bound); }
        @Override public long method_43055() { return random.nextLong(); }
        @Override public boolean method_43056() { return random.nextBoolean(); }
        @Override public float method_43057() { return random.nextFloat(); }
        @Override public double method_43058() { return random.nextDouble(); }
        @Override public double method_43059() { return random.nextGaussian(); }
    }
}
