package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.api.EquipmentSource;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.skill.SkillEquipmentStacks;

/**
 * The items actually {@code active_in} for a wearer right now: the worn set (a non-player's
 * declared {@link EquipmentSource}, otherwise the armor slots), both hands, and for players
 * their accessories and skill-granted gear, each filtered by its definition's
 * {@code active_in}.
 *
 * <p>Results are cached per entity and side, and rebuilt only when the entity's tick count
 * advances.
 */
public final class WornItems {

    private WornItems() {}

    private record Cached(int tick, List<class_1799> worn) {}
    /**
     * The side is part of the key, so client and server views of one entity in a single process
     * keep separate entries.
     */
    private record Key(UUID player, boolean client) {}

    private static final Map<Key, Cached> CACHE = new ConcurrentHashMap<>();

    public static void forget(UUID playerId) {
        // Drops this player's entries for both sides.
        CACHE.keySet().removeIf(key -> key.player().equals(playerId));
    }
    private static final class_1304[] ARMOR = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    /** The wearer's items that are {@code active_in} their current state. Memoized per
     *  entity tick. */
    public static List<class_1799> of(class_1309 player) {
        if (player == null) return List.of();
        Key key = new Key(player.method_5667(), player.method_37908().method_8608());
        Cached cached = CACHE.get(key);
        // Valid only while field_6012 is unchanged, so changes within the same tick are not seen.
        // The returned list is the cached one and must not be modified.
        if (cached != null && cached.tick() == player.field_6012) return cached.worn();

        List<class_1799> resolved = resolve(player);
        CACHE.put(key, new Cached(player.field_6012, resolved));
        return resolved;
    }

    private static List<class_1799> resolve(class_1309 player) {
        if (player == null) return List.of();
        List<class_1799> worn = new ArrayList<>();
        // Pushed for the whole resolve and popped in finally, so an exception cannot leave it
        // pushed.
        WeaponRegistryAccess.pushBypass();
        try {
            // Players always use the armor slots. A non-player without a declared source falls
            // back to them too.
            EquipmentSource source = player instanceof class_1657 ? null : CombatActors.equipmentSourceFor(player);
            if (source != null) {
                // a non-player's declared worn set replaces the armor slots
                for (class_1799 stack : source.worn(player)) addIfActive(worn, stack, false);
            } else {
                for (class_1304 slot : ARMOR) addIfActive(worn, player.method_6118(slot), false);
            }
            // Only the two hands pass held = true to activeIn.
            addIfActive(worn, player.method_6047(), true);
            addIfActive(worn, player.method_6079(), true);
            // accessory slots, players only
            if (AccessoryCompat.isLoaded() && player instanceof class_1657 accessoryWearer) {
                for (class_1799 accessory : AccessoryCompat.equipped(accessoryWearer)) {
                    addIfActive(worn, accessory, false);
                }
            }
            // gear granted by skills
            if (player instanceof class_1657 skillWearer) {
                for (class_1799 granted : SkillEquipmentStacks.of(skillWearer)) addIfActive(worn, granted, false);
            }
        } finally {
            WeaponRegistryAccess.popBypass();
        }
        return worn;
    }


    private static void addIfActive(List<class_1799> worn, class_1799 stack, boolean held) {
        if (stack == null || stack.method_7960()) return;
        EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
        // A stack with no definition is always kept; only defined stacks are filtered by activeIn.
        if (definition == null || definition.activeIn().accepts(held)) worn.add(stack);
    }

    /** True when {@code stack} is among the wearer's active gear right now. */
    public static boolean includes(class_1309 player, class_1799 stack) {
        // Identity comparison, so an equal but distinct stack is not included.
        for (class_1799 worn : of(player)) if (worn == stack) return true;
        return false;
    }
}
