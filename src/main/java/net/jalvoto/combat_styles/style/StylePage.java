package net.jalvoto.combat_styles.style;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.api.StyleInfo;

/**
 * One style a weapon has at a given attack index, carrying both the weapon-attack fields (via the
 * {@link StyleInfo} getters, which delegate to {@link #attack()}) and the style metadata.
 */
public record StylePage(
    String styleId,
    String category,
    int attackIndex,
    WeaponAttributes.Attack attack,
    class_2960 sourceWeapon,
    StyleRarity rarity) implements StyleInfo {

    // -- Weapon-attack delegations --
    @Override public double damageMultiplier() { return attack.damageMultiplier(); }
    /**
     * Every delegate dereferences attack, so a page built with a null attack throws on these
     * getters.
     */
    @Override public double upswing() { return attack.upswing(); }
    @Override public double angle() { return attack.angle(); }
    @Override public float rangeMultiplier() { return attack.rangeMultiplier(); }
    @Override public float movementSpeedMultiplier() { return attack.movementSpeedMultiplier(); }
    @Override public WeaponAttributes.HitBoxShape hitbox() { return attack.hitbox(); }
    @Override public String animation() { return attack.animation(); }
    /** The weapon-attack sound block on this attack, or null. */
    public WeaponAttributes.Sound swingSound() { return attack.swingSound(); }
    /**
     * Returns null when the attack has no sound block.
     */
    @Override public String swingSoundId() {
        WeaponAttributes.Sound swingSound = attack.swingSound();
        return swingSound == null ? null : swingSound.id();
    }
    /**
     * A null conditions array and an empty one both count as unconditional.
     */
    @Override public boolean isConditional() { return attack.conditions() != null && attack.conditions().length > 0; }

    // -- Derived translation keys --
    @Override public String translationKey() { return StyleIds.STYLE_NAME_PREFIX + styleId; }
    /**
     * The key is the prefix plus the raw style id. For example, "minecraft:iron_sword/0" gives
     * "combat_styles.style_desc.minecraft:iron_sword/0".
     */
    @Override public String descriptionKey() { return StyleIds.STYLE_DESC_PREFIX + styleId; }
}
