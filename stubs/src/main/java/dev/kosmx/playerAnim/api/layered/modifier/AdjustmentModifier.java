// Stand-in for Player Animator's AdjustmentModifier; not that library's code.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.Optional;
import java.util.function.Function;

/** Adds a rotation and offset to named body parts, as the source function decides each time. */
public class AdjustmentModifier extends AbstractModifier {
    public boolean enabled = true;
    private final Function<String, Optional<PartModifier>> source;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) { this.source = source; }

    public Optional<PartModifier> modifierFor(String part) {
        return enabled ? source.apply(part) : Optional.empty();
    }

    public record PartModifier(Vec3f rotation, Vec3f offset) {}
}
