// Stand-in for Player Animator's AnimationStack; not that library's code.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A player's animation layers, ordered by priority (higher on top). */
public class AnimationStack implements IAnimation {
    private record Entry(int priority, IAnimation layer) {}

    private final List<Entry> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Entry(priority, layer));
        layers.sort(Comparator.comparingInt(Entry::priority));
    }

    public boolean removeLayer(IAnimation layer) {
        return layers.removeIf(entry -> entry.layer() == layer);
    }

    @Override
    public boolean isActive() {
        return layers.stream().anyMatch(entry -> entry.layer().isActive());
    }

    @Override
    public void tick() {
        for (Entry entry : List.copyOf(layers)) entry.layer().tick();
    }
}
