// Stand-in for Architectury's ReloadListenerRegistry; not Architectury's code.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3302;

public final class ReloadListenerRegistry {
    private static final Map<class_3264, Map<class_2960, class_3302>> LISTENERS = new HashMap<>();

    private ReloadListenerRegistry() {}

    /**
     * Only stored here; Architectury hands the listener to the platform, which runs it on each
     * resource reload.
     */
    public static synchronized void register(class_3264 type, class_3302 listener, class_2960 listenerId) {
        Map<class_2960, class_3302> forType = LISTENERS.computeIfAbsent(type, t -> new LinkedHashMap<>());
        if (forType.putIfAbsent(listenerId, listener) != null) {
            throw new IllegalArgumentException("reload listener " + listenerId + " registered twice");
        }
    }

    /** Host-facing: the listeners for one resource type, in registration order. */
    public static synchronized List<class_3302> getListeners(class_3264 type) {
        Map<class_2960, class_3302> forType = LISTENERS.get(type);
        return forType == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(forType.values()));
    }
}
