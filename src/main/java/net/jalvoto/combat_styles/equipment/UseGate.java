/*
 * Decides whether a use matches configured conditions: an enabled flag, a phase, and exclusive
 * lower and upper bounds on held ticks. heldNow checks the player's live state through the
 * player's own methods, while rejects checks the UseEvent in an EquipmentContext and returns a
 * reason string, or null to accept. An empty gate passes both checks.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.custom.Customs;

public record UseGate(boolean enabled, UsePhase phase, Optional<Integer> heldAbove, Optional<Integer> heldBelow) {

    /**
     * Disabled, with the ANY phase and no bounds, so isEmpty() is true and both checks let
     * everything through.
     */
    public static final UseGate ANY = new UseGate(false, UsePhase.ANY, Optional.empty(), Optional.empty());

    /**
     * In the object form "enabled" defaults to true, so an object that only sets a phase or bound
     * is already active.
     */
    public static final MapCodec<UseGate> EXPANDED = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.BOOL.optionalFieldOf("enabled", true).forGetter(UseGate::enabled),
                    UsePhase.CODEC.optionalFieldOf("phase", UsePhase.ANY).forGetter(UseGate::phase),
                    Codec.INT.optionalFieldOf("held_above").forGetter(UseGate::heldAbove),
                    Codec.INT.optionalFieldOf("held_below").forGetter(UseGate::heldBelow))
            .apply(instance, UseGate::new));

    /**
     * The object form is tried first and a bare boolean second, so true decodes as of(true).
     * Encoding always writes the object form through Either::left.
     */
    public static final Codec<UseGate> CODEC = Customs.wrap(UseGate.class, Codec.either(EXPANDED.codec(), Codec.BOOL)
            .xmap(either -> either.map(value -> value, UseGate::of), Either::left));

    public UseGate {
        phase = phase == null ? UsePhase.ANY : phase;
    }

    public static UseGate of(boolean enabled) {
        return new UseGate(enabled, UsePhase.ANY, Optional.empty(), Optional.empty());
    }

    public boolean isEmpty() {
        return !enabled && phase == UsePhase.ANY && heldAbove.isEmpty() && heldBelow.isEmpty();
    }

    public boolean instant() {
        return phase == UsePhase.START || phase == UsePhase.RELEASE;
    }

    /**
     * Any non-empty gate fails for the START and RELEASE phases, for a null player or definition,
     * and when method_6115 is false. The item from method_6030 must belong to a definition with
     * the same id, or EquipmentUse.declaresUse must accept it. Both bounds are exclusive: with
     * held_above 10, a held count of 10 fails and 11 passes.
     */
    public boolean heldNow(class_1309 player, EquipmentDefinition definition) {
        if (isEmpty()) {
            return true;
        }
        if (instant() || player == null || !player.method_6115() || definition == null) {
            return false;
        }
        class_1799 using = player.method_6030();
        EquipmentDefinition used = EquipmentProviders.definitionFor(using);
        boolean own = used != null && used.id().equals(definition.id());
        if (!own && !EquipmentUse.declaresUse(using)) {
            return false;
        }
        int held = player.method_6048();
        return heldAbove.map(bound -> held > bound).orElse(true)
                && heldBelow.map(bound -> held < bound).orElse(true);
    }

    /**
     * ANY waits for the phase at which the event's kind completes, so a CHARGE event in its START
     * phase is rejected with "waiting for release". EVERY accepts any phase. The bounds are
     * exclusive as in heldNow, so held_below 20 rejects a held count of 20.
     */
    public String rejects(EquipmentContext context) {
        if (isEmpty()) {
            return null;
        }
        UseEvent used = context.used();
        if (used == null) {
            return "on_use (this is not a use event)";
        }
        if (phase == UsePhase.ANY) {
            if (used.phase() != used.completion()) {
                return "on_use (waiting for " + used.completion().serializedName() + ")";
            }
        } else if (phase != UsePhase.EVERY && phase != used.phase()) {
            return "on_use phase (" + used.phase().serializedName() + ")";
        }
        if (heldAbove.isPresent() && used.heldTicks() <= heldAbove.get()) {
            return "held_above (held " + used.heldTicks() + ")";
        }
        if (heldBelow.isPresent() && used.heldTicks() >= heldBelow.get()) {
            return "held_below (held " + used.heldTicks() + ")";
        }
        return null;
    }
}
