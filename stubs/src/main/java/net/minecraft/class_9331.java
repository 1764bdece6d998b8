// Stand-in for Minecraft's ComponentType (class_9331): an item data component's codecs; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    /** getCodec: null for a transient component (not saved). */
    Codec<T> method_57875();

    default Codec<T> method_57876() {
        Codec<T> codec = method_57875();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    default boolean method_57877() {
        return method_57875() == null;
    }

    static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** Builder: set the codec and packet codec, then build. */
    class class_9332<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        public class_9331<T> method_57880() {
            class_9139<? super class_9129, T> packet = packetCodec != null ? packetCodec
                    : codec != null ? class_9135.method_56369(codec) : null;
            if (packet == null) throw new NullPointerException("Missing packet codec for a component type without codec");
            return new Simple<>(codec, packet);
        }
    }

    record Simple<T>(Codec<T> codec, class_9139<? super class_9129, T> packetCodec) implements class_9331<T> {
        @Override
        public Codec<T> method_57875() {
            return codec;
        }

        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public String toString() {
            class_2960 id = class_7923.field_49658.method_10221(this);
            return id != null ? id.toString() : "ComponentType[unregistered]";
        }
    }
}
