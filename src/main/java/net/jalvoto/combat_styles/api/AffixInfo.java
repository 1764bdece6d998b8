package net.jalvoto.combat_styles.api;

import net.minecraft.class_2960;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * Read-only view of one affix, so an addon can list, filter, and price the
 * catalogue.
 */
public interface AffixInfo {

    /**
     * There are no setters: an addon reads the catalogue through these accessors but cannot change
     * an affix through this view.
     */
    class_2960 id();

    String serializedId();

    StyleRarity rarity();

    int weight();

    /** This affix's multiplier toward the cost. */
    double costModifier();

    double damageMultiplier();

    String nameKey();

    String descriptionKey();

    String fallbackName();

    /** Whether this affix may be slotted onto {@code page}. */
    boolean canApplyTo(StylePage page);

    boolean convertsDamage();

    boolean firesOnSwing();

    boolean firesOnHit();

    boolean spawnsWave();
}
