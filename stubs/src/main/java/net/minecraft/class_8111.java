// Stand-in for Minecraft's DamageTypes (class_8111); not Mojang's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/** Keys of the vanilla damage types, and their values for filling the damage-type registry. */
public final class class_8111 {
    private static final Map<class_5321<class_8110>, class_8110> VANILLA = new LinkedHashMap<>();

    public static final class_5321<class_8110> GENERIC = of("generic", "generic", 0.0F);
    public static final class_5321<class_8110> GENERIC_KILL = of("generic_kill", "genericKill", 0.0F);
    public static final class_5321<class_8110> MAGIC = of("magic", "magic", 0.0F);
    public static final class_5321<class_8110> INDIRECT_MAGIC = of("indirect_magic", "indirectMagic", 0.0F);
    public static final class_5321<class_8110> field_42350 = of("wither", "wither", 0.0F);
    public static final class_5321<class_8110> field_42320 = of("player_attack", "player", 0.1F);
    public static final class_5321<class_8110> MOB_ATTACK = of("mob_attack", "mob", 0.1F);
    public static final class_5321<class_8110> ARROW = of("arrow", "arrow", 0.1F);
    public static final class_5321<class_8110> MOB_PROJECTILE = of("mob_projectile", "mob", 0.1F);
    public static final class_5321<class_8110> THROWN = of("thrown", "thrown", 0.1F);
    public static final class_5321<class_8110> FIREBALL = of("fireball", "fireball", 0.1F);
    public static final class_5321<class_8110> ON_FIRE = of("on_fire", "onFire", 0.0F);
    public static final class_5321<class_8110> IN_FIRE = of("in_fire", "inFire", 0.1F);
    public static final class_5321<class_8110> FALL = of("fall", "fall", 0.0F);
    public static final class_5321<class_8110> EXPLOSION = of("explosion", "explosion", 0.1F);
    public static final class_5321<class_8110> OUT_OF_WORLD = of("out_of_world", "outOfWorld", 0.0F);

    /** Types that armor does not reduce. */
    private static final Set<class_5321<class_8110>> BYPASSES_ARMOR =
            Set.of(GENERIC_KILL, MAGIC, INDIRECT_MAGIC, field_42350, ON_FIRE, FALL, OUT_OF_WORLD);
    /** Types that ignore invulnerability. */
    private static final Set<class_5321<class_8110>> BYPASSES_INVULNERABILITY = Set.of(GENERIC_KILL, OUT_OF_WORLD);

    private class_8111() {}

    private static class_5321<class_8110> of(String path, String msgId, float exhaustion) {
        class_5321<class_8110> key = class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(path));
        VANILLA.put(key, new class_8110(msgId, exhaustion));
        return key;
    }

    /** Hands every vanilla damage type to {@code sink}, for filling the damage-type registry. */
    public static void bootstrap(BiConsumer<class_5321<class_8110>, class_8110> sink) {
        VANILLA.forEach(sink);
    }

    /**
     * Armor bypass is decided here by a fixed set of keys, whereas Minecraft reads it from the
     * bypasses_armor damage-type tag, which data packs can change.
     */
    public static boolean bypassesArmor(class_1282 source) {
        for (class_5321<class_8110> key : BYPASSES_ARMOR) {
            if (source.method_49708(key)) return true;
        }
        return false;
    }

    /**
     * This is likewise a fixed set here, where Minecraft reads the bypasses_invulnerability tag.
     */
    public static boolean bypassesInvulnerability(class_1282 source) {
        for (class_5321<class_8110> key : BYPASSES_INVULNERABILITY) {
            if (source.method_49708(key)) return true;
        }
        return false;
    }
}
