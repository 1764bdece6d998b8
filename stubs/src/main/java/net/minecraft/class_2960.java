// Stand-in for Minecraft's Identifier (class_2960); not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;

public final class class_2960 implements Comparable<class_2960> {
    public static final Codec<class_2960> field_25139 = Codec.STRING.comapFlatMap(class_2960::validate, class_2960::toString);
    public static final class_9139<ByteBuf, class_2960> field_48267 = class_9135.field_48554.method_56432(class_2960::method_60654, class_2960::toString);

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path); throws on invalid characters. */
    public static class_2960 method_60655(String namespace, String path) {
        // Invalid input throws IllegalArgumentException here, while Minecraft's Identifier throws
        // its own InvalidIdentifierException, so code that catches only that type sees an uncaught
        // exception against this stub.
        if (!isNamespaceValid(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!method_20208(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    /** of("namespace:path"), the namespace defaulting to minecraft; throws when invalid. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? method_60655("minecraft", id) : method_60655(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    /** tryParse: null when invalid. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static class_2960 method_43902(String namespace, String path) {
        return namespace != null && path != null && isNamespaceValid(namespace) && method_20208(path) ? new class_2960(namespace, path) : null;
    }

    private static DataResult<class_2960> validate(String id) {
        class_2960 parsed = method_12829(id);
        return parsed != null ? DataResult.success(parsed) : DataResult.error(() -> "Not a valid resource location: " + id);
    }

    public static boolean method_20208(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean isNamespaceValid(String namespace) {
        return namespace.indexOf('/') < 0 && method_20208(namespace);
    }

    public String method_12832() {
        return path;
    }

    public String method_12836() {
        return namespace;
    }

    public int method_12833(class_2960 other) {
        return compareTo(other);
    }

    @Override
    public int compareTo(class_2960 other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
