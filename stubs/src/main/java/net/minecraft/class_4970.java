// Stand-in for Minecraft's AbstractBlock (class_4970); not Mojang's code.
package net.minecraft;

public abstract class class_4970 {
    /** A block state: which block, and whether it is a solid full cube. */
    public abstract static class class_4971 {
        private final class_2960 block;
        private final boolean solid;

        protected class_4971(class_2960 block, boolean solid) {
            this.block = block;
            this.solid = solid;
        }

        public class_2960 blockId() {
            return block;
        }

        public boolean method_51367() {
            return solid;
        }

        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
            // Every face gives the same flag here, while Minecraft checks the block's collision
            // shape on the given side.
            return solid;
        }

        @Override
        public String toString() {
            return "Block{" + block + "}";
        }
    }
}
