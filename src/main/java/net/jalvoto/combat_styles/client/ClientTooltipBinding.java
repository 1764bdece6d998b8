package net.jalvoto.combat_styles.client;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.item.TooltipContextAccess;

/**
 * Binds the client tooltip context: tooltips expand while shift is held
 * or when the config forces them expanded, the local player is supplied,
 * and a separate modifier key selects the detailed view.
 */
public final class ClientTooltipBinding {
    private ClientTooltipBinding() { }

    public static void register() {
        // Both suppliers run each time a tooltip is built, so shift state and config changes apply
        // immediately. The player supplier can return null outside a level.
        TooltipContextAccess.bind(
                () -> class_437.method_25442() || CombatStylesConfig.get().alwaysExpandTooltips(),
                () -> class_310.method_1551().field_1724
        );
        // Read on every use, like the expand check.
        TooltipContextAccess.bindDetailed(class_437::method_25441);
    }
}
