// Stand-in for Minecraft's WardenEntity (class_7260); not Mojang's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A warden: holds anger toward suspects and attacks its prime suspect once angry enough. */
public class class_7260 extends class_1588 {
    private static final int MAX_ANGER = 150;
    private static final int DECAY_INTERVAL = 20;

    private final Map<class_1297, Integer> suspects = new LinkedHashMap<>();

    public class_7260(class_1299<? extends class_7260> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_4095<?> createBrain() {
        return new class_4095<class_7260>(List.of(class_4140.field_22355, class_4140.field_18445, class_4140.field_38103));
    }

    @Override
    protected void initGoals() {
        field_6201.method_6277(2, new class_1366(this, 1.2, false));
    }

    public void method_42212(class_1297 suspect, int amount, boolean listening) {
        // Refuses only null, itself and dead suspects, and ignores listening; the game's warden
        // also refuses creative or spectator players, armor stands, other wardens and invulnerable
        // entities, and plays a listening sound when listening is true.
        if (suspect == null || suspect == this || !suspect.method_5805()) return;
        suspects.merge(suspect, amount, (a, b) -> Math.min(MAX_ANGER, a + b));
        updateAttackTarget();
    }

    public void method_42211(class_1297 suspect) {
        suspects.remove(suspect);
        brain.method_18904(class_4140.field_22355).ifPresent(target -> {
            if (target == suspect) brain.method_18875(class_4140.field_22355);
        });
    }

    public class_7253 method_42214() {
        return class_7253.getForAnger(method_42215().map(suspect -> suspects.getOrDefault(suspect, 0)).orElse(0));
    }

    public Optional<class_1309> method_42215() {
        class_1309 best = null;
        int bestAnger = 0;
        for (Map.Entry<class_1297, Integer> entry : suspects.entrySet()) {
            if (entry.getKey() instanceof class_1309 living && living.method_5805() && entry.getValue() > bestAnger) {
                best = living;
                bestAnger = entry.getValue();
            }
        }
        return Optional.ofNullable(best);
    }

    private void updateAttackTarget() {
        if (method_42214().method_43691()) {
            method_42215().ifPresent(suspect -> brain.method_18878(class_4140.field_22355, suspect));
        }
    }

    @Override
    protected void mobTick() {
        super.mobTick();
        suspects.keySet().removeIf(suspect -> !suspect.method_5805());
        if (field_6012 % DECAY_INTERVAL == 0) suspects.replaceAll((suspect, anger) -> Math.max(0, anger - 1));
        suspects.values().removeIf(anger -> anger <= 0);
        updateBrainTarget(Optional::empty); // only forgets a dead target; anger picks one below
        updateAttackTarget();
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean hurt = super.method_5643(source, amount);
        if (hurt && source.method_5529() != null) method_42212(source.method_5529(), 100, false);
        return hurt;
    }
}
