package net.jalvoto.combat_styles.custom;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

/**
 * The values handed to each {@link CustomHook} callback. Which members are
 * present depends on where the hook is attached, so gate on {@link #scope} first.
 *
 * @param scope  the {@link CustomScopes} key of the attach site
 * @param box    the typed object the custom was authored on (e.g. {@code AffixEffects.Projectile})
 * @param owner  the owning entity; may be null
 * @param actor  the entity involved; may be null
 * @param target the target entity; may be null
 */
public record CustomContext(String scope, Object box, JsonObject options, class_1309 owner, class_1297 actor,
        class_1309 target) {
    public class_1937 level() {
        // The level comes from the first non-null of actor, owner and target, in that order. It is
        // null when all three are null.
        if (this.actor != null) return this.actor.method_37908();
        if (this.owner != null) return this.owner.method_37908();
        return this.target == null ? null : this.target.method_37908();
    }

    /** Parses this instance's authored options with the hook's typed codec. */
    public <T> T options(Codec<T> codec, T fallback) {
        // Missing options or a parse error both give fallback. A partial result is not used.
        return this.options == null ? fallback : codec.parse(JsonOps.INSTANCE, this.options).result().orElse(fallback);
    }

    /** The box as a type, or null when it is not one. */
    public <T> T box(Class<T> type) {
        // Also null when box itself is null, since isInstance(null) is false.
        return type.isInstance(this.box) ? type.cast(this.box) : null;
    }
}
