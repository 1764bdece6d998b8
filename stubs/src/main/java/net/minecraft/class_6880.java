// Stand-in for Minecraft's RegistryEntry (class_6880): a registered (or direct) value; not Mojang's code.
package net.minecraft;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_6880<T> {
    T comp_349();

    boolean method_40220(class_6862<T> tag);

    Stream<class_6862<T>> method_40228();

    Optional<class_5321<T>> method_40230();

    default boolean method_40226(class_2960 id) {
        return method_40230().map(k -> k.method_29177().equals(id)).orElse(false);
    }

    default boolean method_40225(class_5321<T> key) {
        return method_40230().map(key::equals).orElse(false);
    }

    default String method_55840() {
        return method_40230().map(k -> k.method_29177().toString()).orElse("[unregistered]");
    }

    static <T> class_6880<T> method_40223(T value) {
        return new class_6881<>(value);
    }

    /** An entry for a value outside any registry. */
    record class_6881<T>(T comp_349) implements class_6880<T> {
        @Override public boolean method_40220(class_6862<T> tag) { return false; }
        @Override public Stream<class_6862<T>> method_40228() { return Stream.empty(); }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.empty(); }
    }

    /** An entry owned by a registry: key, value and the tags it is in. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        /**
         * Starts empty, so tag queries before setTags find no tags; Minecraft's reference throws
         * IllegalStateException while its tags are not bound.
         */
        private Set<class_6862<T>> tags = Set.of();

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            // Bound at construction here; Minecraft's reference can exist unbound and throws if
            // its value is read before binding.
            this.value = value;
        }

        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<class_6862<T>> method_40228() {
            return tags.stream();
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        void setTags(Set<class_6862<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
