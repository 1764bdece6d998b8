// Stand-in for Minecraft's HungerManager (class_1702); not Mojang's code.
package net.minecraft;

/** A player's food level, saturation and exhaustion. */
public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustion;

    public int method_7586() {
        return foodLevel;
    }

    public void method_7580(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public float method_7589() {
        return saturationLevel;
    }

    /** Exhaustion past 4 uses up saturation first, then food. */
    public void addExhaustion(float amount) {
        exhaustion = Math.min(exhaustion + amount, 40.0F);
        // Exhaustion is drained right here in a loop, and food drops even on Peaceful; Minecraft's
        // addExhaustion only adds, and its update() drains one step per tick, sparing food on
        // Peaceful.
        while (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }

    public void writeNbt(class_2487 nbt) {
        nbt.method_10569("foodLevel", foodLevel);
        nbt.method_10548("foodSaturationLevel", saturationLevel);
        nbt.method_10548("foodExhaustionLevel", exhaustion);
    }

    public void readNbt(class_2487 nbt) {
        if (!nbt.method_10545("foodLevel")) return;
        foodLevel = nbt.method_10550("foodLevel");
        saturationLevel = nbt.method_10583("foodSaturationLevel");
        exhaustion = nbt.method_10583("foodExhaustionLevel");
    }
}
