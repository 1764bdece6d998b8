package net.jalvoto.combat_styles.custom;

import com.google.common.collect.MapMaker;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.ListCodec;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.damage.ScaledNumbers;
import net.jalvoto.combat_styles.equipment.UseScope;

/**
 * Carries {@link CustomUse} lists on decoded objects, and fans each action out
 * to the registered hooks that fit the carrying scope. One chokepoint - the codec
 * {@link #wrap wrap} - makes every declared box carry and emit its customs with
 * no per-site code.
 */
public final class Customs {
    public static final String KEY = "custom";
    /**
     * Guava weak keys compare by identity, so equal but distinct boxes do not share customs, and
     * an entry goes away once its box is collected.
     */
    private static final Map<Object, List<CustomUse>> ATTACHED = new MapMaker().weakKeys().makeMap();
    /**
     * Cached bakes per projectile, dropped with the entity. The inner map is keyed by identity, so
     * an equal but distinct CustomUse bakes again.
     */
    private static final Map<class_1297, Map<CustomUse, JsonObject>> BAKED =
            new MapMaker().weakKeys().makeMap();
    /**
     * Built on first use, which keeps CustomUse.CODEC out of this class's static initialization.
     */
    private static final Codec<List<CustomUse>> USES = Codec.lazyInitialized(() -> CustomUse.CODEC.listOf());

    private Customs() {
    }

    private record Wrapped<T>(String scope, Codec<T> delegate) implements Codec<T> {
        @Override
        public <I> DataResult<Pair<T, I>> decode(DynamicOps<I> ops, I input) {
            return this.delegate.decode(ops, input).map(pair -> {
                // The custom list comes from the raw input, whatever the delegate read. Attaching
                // replaces any customs the decoded object already had.
                attach(pair.getFirst(), read(ops, input));
                return pair;
            });
        }

        @Override
        public <I> DataResult<I> encode(T input, DynamicOps<I> ops, I prefix) {
            DataResult<I> encoded = this.delegate.encode(input, ops, prefix);
            // With no customs the delegate's output is returned untouched.
            List<CustomUse> uses = of(input);
            if (uses.isEmpty()) return encoded;

            // Only map-shaped encodings can carry the custom key; others pass through unchanged.
            return encoded.flatMap(result -> ops.getMap(result).result().isEmpty() ? DataResult.success(result)
                    : USES.encodeStart(ops, uses).flatMap(value ->
                    ops.mergeToMap(result, ops.createString(KEY), value)));
        }

        @Override
        public String toString() {
            return "Custom[" + this.scope + "]" + this.delegate;
        }
    }

    private interface Call {
        void run(CustomHook hook, CustomContext context);
    }

    /** Makes {@code codec} accept, carry, and emit a {@code custom} list keyed by its scope. */
    public static <T> Codec<T> wrap(Class<T> type, Codec<T> codec) {
        return new Wrapped<>(CustomScopes.of(type), codec);
    }

    /** The scope of a codec's element type, reaching through wrapped list and map value codecs. */
    public static String scopeOf(Codec<?> codec) {
        if (codec instanceof Wrapped<?> wrapped) return wrapped.scope();
        // List and map codecs report the scope of their elements. Any other codec gives null.
        if (codec instanceof ListCodec<?> list) return scopeOf(list.elementCodec());
        if (codec instanceof UnboundedMapCodec<?, ?> map) return scopeOf(map.elementCodec());
        return null;
    }

    private static <I> List<CustomUse> read(DynamicOps<I> ops, I input) {
        // A missing key or a malformed list gives an empty list, so bad customs never fail
        // decoding of the box itself.
        return ops.get(input, KEY).result()
                .flatMap(value -> USES.parse(ops, value).result()).orElse(List.of());
    }

    public static void attach(Object box, List<CustomUse> uses) {
        if (box == null) return;
        // Empty lists are removed rather than stored, which keeps has() false for them.
        if (uses == null || uses.isEmpty()) ATTACHED.remove(box);
        else ATTACHED.put(box, List.copyOf(uses));
    }

    public static List<CustomUse> of(Object box) {
        if (box == null) return List.of();
        List<CustomUse> uses = ATTACHED.get(box);
        return uses == null ? List.of() : uses;
    }

    public static boolean has(Object box) {
        return !of(box).isEmpty();
    }

    /** Carries {@code from}'s customs onto {@code to}; returns {@code to}. */
    public static <T> T copy(Object from, T to) {
        List<CustomUse> uses = of(from);
        // An empty source leaves to's existing customs in place instead of clearing them.
        if (to != null && !uses.isEmpty() && from != to) ATTACHED.put(to, uses);
        return to;
    }

    /** Carries both sources' customs onto {@code to}, without duplicate uses. */
    public static <T> T merged(Object first, Object second, T to) {
        List<CustomUse> combined = new ArrayList<>(of(first));
        // Duplicates are found with record equality on hook id and options. The first source's
        // order comes first.
        for (CustomUse use : of(second)) if (!combined.contains(use)) {
            combined.add(use);
        }
        // When both sources are empty, to keeps whatever it already carried.
        if (to != null && !combined.isEmpty()) ATTACHED.put(to, List.copyOf(combined));
        return to;
    }

    private static void each(String scope, Object box, class_1309 owner, class_1297 actor,
            class_1309 target, Call call) {
        // Each use gets its own context and baked options. Uses run in attached order.
        for (CustomUse use : of(box)) {
            CustomHook hook = CustomRegistry.get(use.hook());
            if (!CustomRegistry.fits(hook, scope)) continue;
            // Options are baked and the hook runs inside the actor and owner scopes.
            UseScope.within(actor, () -> ScaledNumbers.withOwner(owner, () -> {
                call.run(hook, new CustomContext(
                        scope, box, bakedOptions(use, owner, actor), owner, actor, target));
                return null;
            }));
        }
    }

    /** Projectiles bake each use's options once and keep them; other actors bake on every call. */
    private static JsonObject bakedOptions(CustomUse use, class_1309 owner, class_1297 actor) {
        JsonObject options = use.optionsOrEmpty();
        // Only projectiles are cached, per projectile and per use. The same options object is then
        // reused on later calls, so edits a hook makes to it carry over.
        if (!(actor instanceof class_1676)) return ScaledNumbers.baked(options, owner);
        return BAKED.computeIfAbsent(actor, ignored -> new IdentityHashMap<>())
                .computeIfAbsent(use, ignored -> CritRolls
                        .carriedBy(actor, () -> ScaledNumbers.baked(options, owner)));
    }

    /** Dynamic descriptions contributed by all fitting registered hooks. */
    public static List<class_2561> tooltip(String scope, Object box) {
        List<class_2561> lines = new ArrayList<>();
        for (CustomUse use : of(box)) {
            CustomHook hook = CustomRegistry.get(use.hook());
            if (CustomRegistry.fits(hook, scope)) lines.addAll(hook.tooltip(use.optionsOrEmpty()));
        }
        return lines;
    }

    // --- Dispatch - one entry per hook callback ---------------

    /** The carrying box was applied. */
    public static void apply(String scope, Object box, class_1309 owner, class_1297 actor,
            class_1309 target) {
        each(scope, box, owner, actor, target, CustomHook::onApply);
    }

    /** {@code spawned} was spawned. */
    public static void spawned(String scope, Object box, class_1309 owner, class_1297 actor,
            class_1297 spawned) {
        // The target is always null here; the spawned entity is passed only as an argument.
        each(scope, box, owner, actor, null, (hook, context) -> hook.onSpawn(context, spawned));
    }

    /** The entity ticked. */
    public static void ticked(String scope, Object box, class_1309 owner, class_1297 entity) {
        // The ticking entity is also the actor.
        each(scope, box, owner, entity, null, (hook, context) -> hook.onTick(context, entity));
    }

    /** {@code source} hit {@code target}. */
    public static void hit(String scope, Object box, class_1309 owner, class_1297 source,
            class_1309 target) {
        each(scope, box, owner, source, target, (hook, context) -> hook.onHit(context, source, target));
    }

    /** The entity landed. */
    public static void landed(String scope, Object box, class_1309 owner, class_1297 entity) {
        each(scope, box, owner, entity, null, (hook, context) -> hook.onLand(context, entity));
    }

    /**
     * @param actor passed to hooks as {@link CustomContext#actor()}
     * @return {@code amount} after every fitting modifier
     */
    public static float modifyDamage(String scope, Object box, class_1309 owner, class_1297 actor,
            class_1309 target, float amount) {
        // Chained in attached order, e.g. 10 through a x1.5 hook gives 15, then a +2 hook gives
        // 17.
        float modified = amount;
        for (CustomUse use : of(box)) {
            CustomHook hook = CustomRegistry.get(use.hook());
            if (CustomRegistry.fits(hook, scope)) modified = hook.modifyDamage(new CustomContext(
                    scope, box, bakedOptions(use, owner, actor), owner, actor, target), modified);
        }
        return modified;
    }

    /** Vetoes/allows a proposed action; true when no fitting hook refuses it. */
    public static boolean allows(String scope, Object box, class_1309 owner, class_1297 actor,
            class_1309 target) {
        // With no attached customs the action is allowed.
        for (CustomUse use : of(box)) {
            CustomHook hook = CustomRegistry.get(use.hook());
            if (CustomRegistry.fits(hook, scope) && !hook.test(new CustomContext(
                    scope, box, bakedOptions(use, owner, actor), owner, actor, target))) return false;
        }
        return true;
    }
}
