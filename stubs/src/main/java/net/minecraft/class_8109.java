// Stand-in for Minecraft's DamageSources (class_8109); not Mojang's code.
package net.minecraft;

/** Makes damage sources of the vanilla types, taken from the world's damage-type registry. */
public class class_8109 {
    private final class_2378<class_8110> registry;

    public class_8109(class_5455 registryManager) {
        this.registry = registryManager.method_30530(class_7924.field_42534);
    }

    private class_6880<class_8110> entry(class_5321<class_8110> key) {
        // Unlike Minecraft's DamageSources, which looks each key up in the registry and fails when
        // it is absent, this stub registers every missing vanilla damage type into the world's
        // registry on the first miss and then looks again.
        return registry.method_40264(key).map(reference -> (class_6880<class_8110>) reference)
                .orElseGet(() -> {
                    // The world's registry lacks the vanilla types: fill them in once, then look again.
                    class_8111.bootstrap((k, value) -> {
                        if (registry.method_40264(k).isEmpty()) class_2378.method_10230(registry, k.method_29177(), value);
                    });
                    return registry.method_40264(key).orElseThrow(() -> new IllegalStateException("Missing damage type " + key));
                });
    }

    public class_1282 create(class_5321<class_8110> key) {
        return new class_1282(entry(key));
    }

    public class_1282 create(class_5321<class_8110> key, class_1297 source, class_1297 attacker) {
        return new class_1282(entry(key), source, attacker);
    }

    public class_1282 genericKill() {
        return create(class_8111.GENERIC_KILL);
    }

    public class_1282 method_48831() {
        return create(class_8111.MAGIC);
    }

    public class_1282 method_48815(class_1297 source, class_1297 attacker) {
        return create(class_8111.INDIRECT_MAGIC, source, attacker);
    }

    public class_1282 wither() {
        return create(class_8111.field_42350);
    }

    public class_1282 onFire() {
        return create(class_8111.ON_FIRE);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return create(class_8111.field_42320, attacker, attacker);
    }

    public class_1282 method_48812(class_1309 attacker) {
        return create(class_8111.MOB_ATTACK, attacker, attacker);
    }

    public class_1282 arrow(class_1297 projectile, class_1297 attacker) {
        return create(class_8111.ARROW, projectile, attacker);
    }

    public class_1282 fireball(class_1297 fireball, class_1297 attacker) {
        return create(class_8111.FIREBALL, fireball, attacker);
    }
}
