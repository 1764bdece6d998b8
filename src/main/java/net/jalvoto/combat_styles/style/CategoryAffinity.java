/*
 * Classifies how close a style page's category is to the weapon using it, and scales the page's
 * attack by the multipliers configured for that closeness. tierOf compares categories
 * case-insensitively and checks the configured relation map in both directions. multipliersFor
 * maps the tier to config multipliers, and scaled rebuilds the page's attack with them.
 */
package net.jalvoto.combat_styles.style;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

public final class CategoryAffinity {

    public enum Tier {
        NATIVE,
        RELATED,
        ALIEN
    }

    private CategoryAffinity() {
    }

    /**
     * A missing category on either side counts as NATIVE, so it gets no penalty.
     */
    public static Tier tierOf(String nodeCategory, String weaponCategory) {
        if (nodeCategory == null || weaponCategory == null) {
            return Tier.NATIVE;
        }
        String node = nodeCategory.toLowerCase(Locale.ROOT);
        String weapon = weaponCategory.toLowerCase(Locale.ROOT);
        if (node.equals(weapon)) {
            return Tier.NATIVE;
        }
        Map<String, Set<String>> relations = CombatStylesConfig.get().categoryRelations();
        // Relations are checked both ways. If the config maps "sword" to {"axe"}, an axe page on a
        // sword and a sword page on an axe are both RELATED. Keys and set members are compared as
        // configured, so they match only if already lowercase.
        Set<String> outbound = relations.get(weapon);
        if (outbound != null && outbound.contains(node)) {
            return Tier.RELATED;
        }
        Set<String> inbound = relations.get(node);
        if (inbound != null && inbound.contains(weapon)) {
            return Tier.RELATED;
        }
        return Tier.ALIEN;
    }

    public static CombatStylesConfig.AffinityTier multipliersFor(String nodeCategory, String weaponCategory) {
        CombatStylesConfig config = CombatStylesConfig.get();
        // With the feature disabled, every pair is neutral, alien ones included.
        if (!config.categoryAffinityEnabled()) {
            return CombatStylesConfig.AffinityTier.NEUTRAL;
        }
        return switch (tierOf(nodeCategory, weaponCategory)) {
            case NATIVE -> CombatStylesConfig.AffinityTier.NEUTRAL;
            case RELATED -> config.relatedMultipliers();
            case ALIEN -> config.alienMultipliers();
        };
    }

    public static double costMultiplier(String nodeCategory, String weaponCategory) {
        return multipliersFor(nodeCategory, weaponCategory).cost();
    }

    public static StylePage scaled(StylePage page, String weaponCategory) {
        if (page == null) {
            return null;
        }
        CombatStylesConfig.AffinityTier tier = multipliersFor(page.category(), weaponCategory);
        // Neutral pages come back as the same instance, unscaled.
        if (tier == CombatStylesConfig.AffinityTier.NEUTRAL) {
            return page;
        }
        boolean preserveArc = CombatStylesConfig.get().preserveArc();
        WeaponAttributes.Attack attack = page.attack();
        // Damage, range and upswing are multiplied, while movement speed, hitbox, animation and
        // sounds are kept. The angle also uses the range multiplier unless preserveArc is set; for
        // example, a range multiplier of 0.8 turns a 120 degree swing into 96.
        WeaponAttributes.Attack scaled = new WeaponAttributes.Attack(
                attack.conditions(),
                attack.hitbox(),
                attack.damageMultiplier() * tier.damage(),
                attack.movementSpeedMultiplier(),
                (float) (attack.rangeMultiplier() * tier.range()),
                preserveArc ? attack.angle() : attack.angle() * tier.range(),
                attack.upswing() * tier.upswing(),
                attack.animation(),
                attack.swingSound(),
                attack.impactSound(),
                attack.trailParticles());
        // Only the attack changes; id, category, index, source weapon and rarity carry over.
        return new StylePage(page.styleId(), page.category(), page.attackIndex(), scaled,
                page.sourceWeapon(), page.rarity());
    }
}
