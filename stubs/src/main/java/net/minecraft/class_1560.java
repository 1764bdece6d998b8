// Stand-in for Minecraft's EndermanEntity (class_1560); not Mojang's code.
package net.minecraft;

import java.util.EnumSet;

/** An enderman: a hostile mob that may carry a block. */
public class class_1560 extends class_1588 implements class_5354 {
    private class_2680 carriedBlock;

    public class_1560(class_1299<? extends class_1560> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        super.initGoals();
        field_6201.method_6277(11, new class_1563(this));
    }

    public class_2680 getCarriedBlock() {
        return carriedBlock;
    }

    public void setCarriedBlock(class_2680 state) {
        this.carriedBlock = state;
    }

    /** Now and then lifts the block under the enderman, if it is one endermen can hold. */
    static class class_1563 extends class_1352 {
        private static final java.util.Set<String> HOLDABLE = java.util.Set.of("grass_block", "dirt", "coarse_dirt",
                "podzol", "sand", "red_sand", "gravel", "clay", "mycelium", "melon", "pumpkin", "cactus");

        private final class_1560 field_7263;

        public class_1563(class_1560 enderman) {
            this.field_7263 = enderman;
            method_6265(EnumSet.noneOf(class_4134.class));
        }

        @Override
        public boolean method_6264() {
            if (field_7263.getCarriedBlock() != null) return false;
            return field_7263.method_59922().method_43048(method_38847(20)) == 0;
        }

        @Override
        public boolean method_6266() {
            return false;
        }

        @Override
        public void method_6269() {
            class_1937 world = field_7263.method_37908();
            // Only the block under the feet is tried, matched against a fixed list of names, and
            // the mobGriefing game rule is not checked. Minecraft tries a random nearby block with
            // a line-of-sight check and uses the enderman-holdable block tag.
            class_2338 pos = field_7263.method_24515().method_10074();
            class_2680 state = world.method_8320(pos);
            if (HOLDABLE.contains(state.blockId().method_12832())) {
                field_7263.setCarriedBlock(state);
                world.setBlockState(pos, class_2680.AIR);
            }
        }
    }
}
