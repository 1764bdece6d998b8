// Stand-in for Minecraft's LootCondition (class_5341); not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Set;
import java.util.function.Predicate;

/** A loot condition; the stand-in knows {@code random_chance} and {@code killed_by_player}. */
public interface class_5341 extends Predicate<class_47> {
    Codec<class_5341> CODEC = Simple.CODEC.xmap(c -> (class_5341) c, c -> (Simple) c);

    record Simple(String condition, float chance) implements class_5341 {
        /**
         * Only these two condition types decode. Minecraft's codec dispatches over its whole loot
         * condition registry, so other vanilla conditions fail here with an error.
         */
        private static final Set<String> KNOWN = Set.of("minecraft:random_chance", "minecraft:killed_by_player");
        static final Codec<Simple> CODEC = RecordCodecBuilder.<Simple>create(i -> i.group(
                Codec.STRING.fieldOf("condition").forGetter(Simple::condition),
                Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Simple::chance)).apply(i, Simple::new))
                .validate(c -> KNOWN.contains(c.condition()) ? DataResult.success(c)
                        : DataResult.error(() -> "Unknown loot condition " + c.condition()));

        @Override
        public boolean test(class_47 context) {
            return switch (condition) {
                case "minecraft:random_chance" -> context.method_294().method_43057() < chance;
                case "minecraft:killed_by_player" -> context.method_300(class_181.LAST_DAMAGE_PLAYER);
                default -> true;
            };
        }
    }
}
