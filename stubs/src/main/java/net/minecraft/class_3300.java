// Stand-in for Minecraft's ResourceManager (class_3300); not Mojang's code.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Only the members listed here exist; the real interface declares more.
 */
public interface class_3300 extends class_5912 {
    /** Every file under {@code <ns>/<startingPath>/} whose id passes the filter; the topmost pack's copy wins. */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);

    /** Every file under {@code <ns>/<startingPath>/}, with each pack's copy, bottom pack first. */
    Map<class_2960, List<class_3298>> method_41265(String startingPath, Predicate<class_2960> allowedPathPredicate);

    /** Every pack's copy of one file, bottom pack first. */
    List<class_3298> method_14489(class_2960 id);

    Stream<class_3262> method_29213();

    @Override
    default Optional<class_3298> method_14486(class_2960 id) {
        List<class_3298> all = method_14489(id);
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(all.size() - 1));
    }

    /** A pack read from a folder holding {@code data/} (or {@code assets/}). */
    record Pack(String id, Path root) implements class_3262 {
        @Override
        public String method_14409() {
            return id;
        }
    }

    /** A resource manager over folder packs, the last pack on top. */
    final class Folder implements class_3300 {
        private final class_3264 type;
        private final List<Pack> packs = new ArrayList<>();

        /**
         * Pack and Folder exist only in this stub, which reads packs straight from folders; a
         * pack's id is just its folder's name.
         */
        public Folder(class_3264 type, List<Path> roots) {
            this.type = type;
            for (Path root : roots) {
                Path name = root.toAbsolutePath().normalize().getFileName();
                packs.add(new Pack(name == null ? root.toString() : name.toString(), root));
            }
        }

        /** Server data from the given pack folders (each holding {@code data/<ns>/...}). */
        public Folder(Path... roots) {
            this(class_3264.field_14190, List.of(roots));
        }

        @Override
        public Stream<class_3262> method_29213() {
            return packs.stream().map(p -> p);
        }

        @Override
        public List<class_3298> method_14489(class_2960 id) {
            List<class_3298> found = new ArrayList<>();
            for (Pack pack : packs) {
                Path file = pack.root().resolve(type.method_14413()).resolve(id.method_12836()).resolve(id.method_12832());
                if (Files.isRegularFile(file)) found.add(new class_3298(pack, file));
            }
            return found;
        }

        @Override
        public Map<class_2960, List<class_3298>> method_41265(String startingPath, Predicate<class_2960> filter) {
            Map<String, List<class_3298>> byId = new TreeMap<>();
            Map<String, class_2960> ids = new LinkedHashMap<>();
            for (Pack pack : packs) {
                Path top = pack.root().resolve(type.method_14413());
                if (!Files.isDirectory(top)) continue;
                try (Stream<Path> namespaces = Files.list(top)) {
                    for (Path nsDir : namespaces.filter(Files::isDirectory).sorted().toList()) {
                        String ns = nsDir.getFileName().toString();
                        Path start = nsDir.resolve(startingPath);
                        if (!Files.isDirectory(start)) continue;
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                                String path = nsDir.relativize(file).toString().replace('\\', '/');
                                class_2960 id = class_2960.method_43902(ns, path);
                                if (id == null || !filter.test(id)) continue;
                                String key = id.toString();
                                ids.putIfAbsent(key, id);
                                byId.computeIfAbsent(key, k -> new ArrayList<>()).add(new class_3298(pack, file));
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            Map<class_2960, List<class_3298>> result = new LinkedHashMap<>();
            byId.forEach((key, list) -> result.put(ids.get(key), list));
            return result;
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
            Map<class_2960, class_3298> result = new LinkedHashMap<>();
            method_41265(startingPath, filter).forEach((id, list) -> result.put(id, list.get(list.size() - 1)));
            return result;
        }
    }
}
