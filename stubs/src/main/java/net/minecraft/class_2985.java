// Stand-in for Minecraft's PlayerAdvancementTracker (class_2985); not Mojang's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** One player's progress on each advancement. */
public class class_2985 {
    private final Map<class_2960, class_167> progress = new LinkedHashMap<>();

    public class_167 method_12882(class_8779 advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new class_167(advancement.criteria()));
    }

    /**
     * This only marks the criterion; Minecraft's tracker also grants the rewards and announces the
     * advancement when it completes.
     */
    public boolean method_12878(class_8779 advancement, String criterion) {
        return method_12882(advancement).method_743(criterion);
    }

    public boolean method_12883(class_8779 advancement, String criterion) {
        return method_12882(advancement).method_729(criterion);
    }
}
