// Stand-in for Minecraft's ResourceFinder (class_7654); not Mojang's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Maps ids to files {@code <directory>/<path><extension>} and back. */
public class class_7654 {
    private final String directory;
    private final String extension;

    public class_7654(String directory, String extension) {
        this.directory = directory;
        this.extension = extension;
    }

    public static class_7654 method_45114(String directory) {
        return new class_7654(directory, ".json");
    }

    public class_2960 method_45112(class_2960 id) {
        return class_2960.method_60655(id.method_12836(), directory + "/" + id.method_12832() + extension);
    }

    public class_2960 method_45115(class_2960 path) {
        String p = path.method_12832();
        return class_2960.method_60655(path.method_12836(),
                p.substring(directory.length() + 1, p.length() - extension.length()));
    }

    public Map<class_2960, class_3298> method_45113(class_3300 manager) {
        return new LinkedHashMap<>(manager.method_14488(directory, id -> id.method_12832().endsWith(extension)));
    }

    public Map<class_2960, List<class_3298>> method_45116(class_3300 manager) {
        return new LinkedHashMap<>(manager.method_41265(directory, id -> id.method_12832().endsWith(extension)));
    }
}
