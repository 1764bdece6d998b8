/*
 * Fabric common entry point: runs the shared mod initialisation first, then registers the network
 * payloads.
 */
package net.jalvoto.combat_styles.fabric;

import net.fabricmc.api.ModInitializer;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.network.NetworkManager;

public class CombatStylesFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        CombatStyles.init();

        // Register network payloads
        NetworkManager.register();
    }
}
