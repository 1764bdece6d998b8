// Stand-in for Minecraft's GoalSelector (class_1355); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Runs a mob's goals by priority: lower numbers win the controls they share. */
public class class_1355 {
    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, Entry> holders = new EnumMap<>(class_1352.class_4134.class);

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void method_35113(Predicate<class_1352> predicate) {
        for (Entry entry : List.copyOf(goals)) {
            if (!predicate.test(entry.goal)) continue;
            if (entry.running) stop(entry);
            goals.remove(entry);
        }
    }

    private void stop(Entry entry) {
        entry.running = false;
        entry.goal.method_6270();
        holders.values().removeIf(holder -> holder == entry);
    }

    private boolean canTake(Entry entry) {
        for (class_1352.class_4134 control : entry.goal.getControls()) {
            Entry holder = holders.get(control);
            // Any holder with a larger priority number gives way here. Minecraft also lets a
            // running goal refuse to stop, and lets controls be disabled on the selector.
            if (holder != null && holder != entry && holder.priority <= entry.priority) return false;
        }
        return true;
    }

    /** Stops goals that should not go on, starts the ones that can, then ticks the running ones. */
    public void tick() {
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running && !entry.goal.method_6266()) stop(entry);
        }
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running || !canTake(entry) || !entry.goal.method_6264()) continue;
            for (class_1352.class_4134 control : entry.goal.getControls()) {
                Entry holder = holders.get(control);
                if (holder != null && holder != entry) stop(holder);
                holders.put(control, entry);
            }
            entry.running = true;
            entry.goal.method_6269();
        }
        for (Entry entry : List.copyOf(goals)) {
            if (entry.running) entry.goal.method_6268();
        }
    }
}
