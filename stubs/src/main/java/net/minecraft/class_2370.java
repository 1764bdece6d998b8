// Stand-in for Minecraft's SimpleRegistry (class_2370); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final List<class_6880.class_6883<T>> byRawId = new ArrayList<>();
    private Map<class_6862<T>, List<class_6880<T>>> tags = Map.of();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** Registers a value under a key; the id and the value must both be new. */
    public synchronized class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
        // This stub has no frozen check, so adding always goes ahead. Minecraft throws once the
        // registry has been frozen.
        if (value == null) throw new NullPointerException("Registering null under " + entryKey);
        if (byId.containsKey(entryKey.method_29177())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.method_29177());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(entryKey, value);
        byId.put(entryKey.method_29177(), entry);
        byValue.put(value, entry);
        byRawId.add(entry);
        return entry;
    }

    /** populateTags: replaces every tag of this registry. */
    public synchronized void method_40257(Map<class_6862<T>, List<class_6880<T>>> newTags) {
        Map<class_6880.class_6883<T>, Set<class_6862<T>>> perEntry = new HashMap<>();
        Map<class_6862<T>, List<class_6880<T>>> copy = new LinkedHashMap<>();
        newTags.forEach((tag, entries) -> {
            copy.put(tag, List.copyOf(entries));
            for (class_6880<T> e : entries) {
                if (e instanceof class_6880.class_6883<T> ref) perEntry.computeIfAbsent(ref, r -> new HashSet<>()).add(tag);
            }
        });
        for (class_6880.class_6883<T> ref : byRawId) ref.setTags(perEntry.getOrDefault(ref, Set.of()));
        this.tags = copy;
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Override
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> e = byValue.get(value);
        return e == null ? null : e.method_40237().method_29177();
    }

    @Override
    public Optional<class_5321<T>> method_29113(T value) {
        return Optional.ofNullable(byValue.get(value)).map(class_6880.class_6883::method_40237);
    }

    @Override
    public int method_10206(T value) {
        class_6880.class_6883<T> e = byValue.get(value);
        return e == null ? -1 : byRawId.indexOf(e);
    }

    @Override
    public T method_10200(int rawId) {
        return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId).comp_349() : null;
    }

    @Override
    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> e = id == null ? null : byId.get(id);
        return e == null ? null : e.comp_349();
    }

    @Override
    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.method_29177()));
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> e = byValue.get(value);
        return e != null ? e : class_6880.method_40223(value);
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_42017() {
        return List.copyOf(byRawId).stream();
    }

    @Override
    public Stream<class_6862<T>> method_40273() {
        return List.copyOf(tags.keySet()).stream();
    }

    @Override
    public Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public Iterator<T> iterator() {
        return byRawId.stream().map(class_6880.class_6883::comp_349).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
