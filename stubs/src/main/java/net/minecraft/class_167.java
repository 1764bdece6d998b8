// Stand-in for Minecraft's AdvancementProgress (class_167); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has obtained. */
public class class_167 {
    private final List<String> criteria;
    private final Set<String> obtained = new LinkedHashSet<>();

    public class_167(List<String> criteria) {
        this.criteria = List.copyOf(criteria);
    }

    public boolean method_740() {
        // Every criterion must be obtained here, whereas Minecraft's requirements let any one
        // criterion within a group satisfy that group.
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }

    public boolean method_743(String name) {
        return criteria.contains(name) && obtained.add(name);
    }

    public boolean method_729(String name) {
        return obtained.remove(name);
    }

    public Iterable<String> method_731() {
        List<String> left = new ArrayList<>(criteria);
        left.removeAll(obtained);
        return left;
    }

    public Iterable<String> method_734() {
        return new ArrayList<>(obtained);
    }
}
