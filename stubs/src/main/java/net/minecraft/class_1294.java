// Stand-in for Minecraft's StatusEffects (class_1294); not Mojang's code.
package net.minecraft;

/** The vanilla status effects, registered into the status-effect registry on first use of this class. */
public final class class_1294 {
    private static final class_1322.class_1323 ADD = class_1322.class_1323.field_6328;
    private static final class_1322.class_1323 TOTAL = class_1322.class_1323.field_6331;

    public static final class_6880<class_1291> SPEED = register("speed", plain(class_4081.BENEFICIAL)
            .addAttributeModifier(class_5134.field_23719, id("effect.speed"), 0.2, TOTAL));
    public static final class_6880<class_1291> SLOWNESS = register("slowness", plain(class_4081.field_18272)
            .addAttributeModifier(class_5134.field_23719, id("effect.slowness"), -0.15, TOTAL));
    public static final class_6880<class_1291> HASTE = register("haste", plain(class_4081.BENEFICIAL)
            .addAttributeModifier(class_5134.field_23723, id("effect.haste"), 0.1, TOTAL));
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue", plain(class_4081.field_18272)
            .addAttributeModifier(class_5134.field_23723, id("effect.mining_fatigue"), -0.1, TOTAL));
    public static final class_6880<class_1291> STRENGTH = register("strength", plain(class_4081.BENEFICIAL)
            .addAttributeModifier(class_5134.field_23721, id("effect.strength"), 3.0, ADD));
    public static final class_6880<class_1291> INSTANT_HEALTH = register("instant_health", new class_1291(class_4081.BENEFICIAL) {
        @Override
        public boolean canApplyUpdateEffect(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean method_5572(class_1309 entity, int amplifier) {
            entity.method_6025((float) Math.max(4 << amplifier, 0));
            return false;
        }
    });
    public static final class_6880<class_1291> INSTANT_DAMAGE = register("instant_damage", new class_1291(class_4081.field_18272) {
        @Override
        public boolean canApplyUpdateEffect(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean method_5572(class_1309 entity, int amplifier) {
            entity.method_5643(entity.method_48923().method_48831(), (float) (6 << amplifier));
            return false;
        }
    });
    public static final class_6880<class_1291> JUMP_BOOST = register("jump_boost", plain(class_4081.BENEFICIAL));
    public static final class_6880<class_1291> NAUSEA = register("nausea", plain(class_4081.field_18272));
    public static final class_6880<class_1291> REGENERATION = register("regeneration", new class_1291(class_4081.BENEFICIAL) {
        @Override
        public boolean canApplyUpdateEffect(int duration, int amplifier) {
            return pulses(50, duration, amplifier);
        }

        @Override
        public boolean method_5572(class_1309 entity, int amplifier) {
            if (entity.method_6032() < entity.method_6063()) entity.method_6025(1.0F);
            return true;
        }
    });
    public static final class_6880<class_1291> RESISTANCE = register("resistance", plain(class_4081.BENEFICIAL));
    public static final class_6880<class_1291> FIRE_RESISTANCE = register("fire_resistance", plain(class_4081.BENEFICIAL));
    public static final class_6880<class_1291> WATER_BREATHING = register("water_breathing", plain(class_4081.BENEFICIAL));
    public static final class_6880<class_1291> INVISIBILITY = register("invisibility", plain(class_4081.BENEFICIAL));
    public static final class_6880<class_1291> BLINDNESS = register("blindness", plain(class_4081.field_18272));
    public static final class_6880<class_1291> NIGHT_VISION = register("night_vision", plain(class_4081.BENEFICIAL));
    /**
     * Minecraft's hunger adds exhaustion to a player every tick; this plain one does no periodic
     * work.
     */
    public static final class_6880<class_1291> HUNGER = register("hunger", plain(class_4081.field_18272));
    public static final class_6880<class_1291> WEAKNESS = register("weakness", plain(class_4081.field_18272)
            .addAttributeModifier(class_5134.field_23721, id("effect.weakness"), -4.0, ADD));
    public static final class_6880<class_1291> POISON = register("poison", new class_8635(class_4081.field_18272));
    public static final class_6880<class_1291> WITHER = register("wither", new class_8638(class_4081.field_18272));
    public static final class_6880<class_1291> HEALTH_BOOST = register("health_boost", plain(class_4081.BENEFICIAL)
            .addAttributeModifier(class_5134.field_23716, id("effect.health_boost"), 4.0, ADD));
    /**
     * Minecraft's absorption also raises the max absorption attribute by 4 per level, which this
     * stub leaves out.
     */
    public static final class_6880<class_1291> field_5898 = register("absorption", new class_1291(class_4081.BENEFICIAL) {
        @Override
        public void onApplied(class_1309 entity, int amplifier) {
            super.onApplied(entity, amplifier);
            entity.method_6073(Math.max(entity.method_6067(), 4.0F * (amplifier + 1)));
        }

        @Override
        public void onRemoved(class_1309 entity, int amplifier) {
            super.onRemoved(entity, amplifier);
            entity.method_6073(Math.max(0.0F, entity.method_6067() - 4.0F * (amplifier + 1)));
        }
    });
    /**
     * Minecraft's saturation is instant and feeds a player on its tick; this plain one does no
     * periodic work.
     */
    public static final class_6880<class_1291> SATURATION = register("saturation", plain(class_4081.BENEFICIAL));
    public static final class_6880<class_1291> GLOWING = register("glowing", plain(class_4081.NEUTRAL));
    public static final class_6880<class_1291> LEVITATION = register("levitation", plain(class_4081.field_18272));
    public static final class_6880<class_1291> LUCK = register("luck", plain(class_4081.BENEFICIAL)
            .addAttributeModifier(class_5134.GENERIC_LUCK, id("effect.luck"), 1.0, ADD));
    public static final class_6880<class_1291> UNLUCK = register("unluck", plain(class_4081.field_18272)
            .addAttributeModifier(class_5134.GENERIC_LUCK, id("effect.unluck"), -1.0, ADD));
    /**
     * Minecraft registers more effects after this one, such as dolphins_grace, conduit_power and
     * darkness; this stub stops here.
     */
    public static final class_6880<class_1291> SLOW_FALLING = register("slow_falling", plain(class_4081.BENEFICIAL));

    private class_1294() {}

    private static class_1291 plain(class_4081 category) {
        return new class_1291(category);
    }

    private static class_2960 id(String path) {
        return class_2960.method_60656(path);
    }

    private static class_6880<class_1291> register(String id, class_1291 effect) {
        class_2378.method_10230(class_7923.field_41174, class_2960.method_60656(id), effect);
        return class_7923.field_41174.method_47983(effect);
    }
}
