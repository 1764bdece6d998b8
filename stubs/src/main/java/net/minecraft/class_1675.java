// Stand-in for Minecraft's ProjectileUtil (class_1675); not Mojang's code.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

/** Finds the entity a moving thing runs into first. */
public final class class_1675 {
    private class_1675() {}

    /**
     * The nearest entity (matching {@code predicate}, within {@code box}) whose box the segment
     * {@code min}..{@code max} passes through, no farther than the squared distance {@code maxDistance}.
     */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box,
                                          Predicate<class_1297> predicate, double maxDistance) {
        double best = maxDistance;
        class_1297 found = null;
        class_243 foundAt = null;
        for (class_1297 candidate : entity.method_37908().method_8333(entity, box, predicate)) {
            class_238 target = candidate.method_5829().method_1014(candidate.method_5871());
            Optional<class_243> hit = target.method_992(min, max);
            if (target.method_1006(min)) {
                if (best >= 0.0) {
                    found = candidate;
                    foundAt = hit.orElse(min);
                    best = 0.0;
                }
            } else if (hit.isPresent()) {
                double distance = min.method_1025(hit.get());
                if (distance < best || best == 0.0) {
                    found = candidate;
                    foundAt = hit.get();
                    best = distance;
                }
            }
        }
        return found == null ? null : new class_3966(found, foundAt);
    }
}
