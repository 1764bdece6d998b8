/*
 * Registers with Mod Menu a config screen factory that builds ConfigScreen through its
 * constructor, from the parent screen Mod Menu passes in.
 */
package net.jalvoto.combat_styles.fabric.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.jalvoto.combat_styles.client.ConfigScreen;

public class CombatStylesModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreen::new;
    }
}
