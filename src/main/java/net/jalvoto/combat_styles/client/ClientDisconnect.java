/*
 * Resets client state when the connection ends, in one fixed sequence: the player's own config
 * comes back first, then every synced content store and client mirror is emptied, and scripted
 * abilities are rebuilt once their definitions are cleared. Nothing here checks whether a server
 * was connected, so each clear runs on every call.
 */
package net.jalvoto.combat_styles.client;

import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.equipment.BurstSequence;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.loot.DropPools;
import net.jalvoto.combat_styles.loot.EquipmentDrops;
import net.jalvoto.combat_styles.loot.WeaponRolls;
import net.jalvoto.combat_styles.skill.SkillEquipmentStacks;
import net.jalvoto.combat_styles.skill.SkillGrants;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CustomAttacks;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DefaultStyles;

/**
 * Teardown on disconnect: restores the local config and clears the
 * synced content stores and client-side mirrors.
 */
public final class ClientDisconnect {
    private ClientDisconnect() { }

    public static void clearAll() {
        // Returns early when no server payload was ever accepted, as in single-player, so the
        // clears below still run on their own.
        ClientConfigSync.restoreLocal();
        SpellLockState.clearMirror();
        SkillGrants.clearMirror();
        CooldownMirror.clear();
        SkillEquipmentStacks.clear();
        ClientStyleData.clear();
        DefaultStyles.clearSync();
        CustomStyles.clearSync();
        CustomAttacks.clearSync();
        EquipmentRegistry.clearSync();
        // Both summons and beams are keyed by entity id, so wiping them stops entries from
        // matching entities that reuse those ids later.
        ClientSummons.clear();
        ClientBeams.clear();
        AffixRegistry.clearSync();
        AttackOverrides.clearSync();
        BookRolls.DEFINITIONS.clearSync();
        WeaponRolls.DEFINITIONS.clearSync();
        CritGroups.DEFINITIONS.clearSync();
        DropPools.DEFINITIONS.clearSync();
        EquipmentDrops.clearSync();
        ScriptedAbilities.DEFINITIONS.clearSync();
        // Placed after the definitions clear, so the rebuild sees the emptied synced set.
        ScriptedAbilities.rebuildFromSync();
        BurstSequence.clearClient();
    }
}
