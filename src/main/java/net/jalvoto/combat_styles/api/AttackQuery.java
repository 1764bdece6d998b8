package net.jalvoto.combat_styles.api;

import net.bettercombat.api.WeaponAttributes;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Entry points for reading attacks without depending on the layout of
 * {@code WeaponAttributes.Attack}.
 */
public final class AttackQuery {

    private AttackQuery() {
    }

    /** Info for any Better Combat attack. */
    public static AttackInfo of(WeaponAttributes.Attack attack) {
        return AttackInfoOf.of(attack);
    }

    /** The attack behind one of our style pages, by id; {@link AttackInfo#UNKNOWN} when there is no such page. */
    public static AttackInfo ofStyle(String styleId) {
        // An unknown style id yields UNKNOWN.
        StylePage page = StyleRegistry.get(styleId);
        // A page whose attack is null also yields UNKNOWN, through AttackInfoOf.of.
        return page == null ? AttackInfo.UNKNOWN : AttackInfoOf.of(page.attack());
    }
}
