/*
 * Builds scope strings naming where a custom may attach, by turning a class and its enclosing
 * classes into a dotted snake_case path. Each constant is computed from its class when this class
 * initializes. A scope string therefore changes whenever the named class or one of its enclosing
 * classes is renamed or moved.
 */
package net.jalvoto.combat_styles.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.entity.ScriptedAbility;
import net.jalvoto.combat_styles.entity.SummonCompanion;
import net.jalvoto.combat_styles.equipment.EquipmentEffect;
import net.jalvoto.combat_styles.equipment.EquipmentTrigger;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;

/**
 * The attach sites a custom can hang off, named as a dotted path that reflects nesting.
 * Derived from the owning class chain, so every scope is anchored to a live class and
 * cannot drift out of sync.
 */
public final class CustomScopes {
    private static final String NEST_SEPARATOR = ".";
    private static final String WORD_SEPARATOR = "_";
    public static final String PROJECTILE = of(AffixEffects.Projectile.class);
    public static final String ON_HIT = of(AffixEffects.OnHit.class);
    public static final String STYLE_AFFIX = of(StyleAffix.class);
    public static final String SUMMON = of(AffixEffects.Summon.class);
    public static final String SUMMON_COMPANION = of(SummonCompanion.class);
    public static final String SUMMON_PROFILE = of(SummonProfile.class);
    public static final String SCRIPTED_ABILITY = of(ScriptedAbility.class);
    public static final String ABILITY_STEP = of(ScriptedAbility.Step.class);
    public static final String ABILITY_ACTION = of(ScriptedAbility.Action.class);
    public static final String TRIGGERED_EFFECT = of(TriggeredEffect.class);
    public static final String EQUIPMENT_EFFECT = of(EquipmentEffect.class);
    public static final String TRIGGER = of(EquipmentTrigger.class);
    public static final String DAMAGE_SPEC = of(DamageSpec.class);

    private CustomScopes() {
    }

    /** snake_case path of the class chain, outermost first: {@code scripted_ability.step}. */
    public static String of(Class<?> type) {
        List<String> names = new ArrayList<>();
        // The walk goes outward through enclosing classes, and each name is inserted at the front
        // so the outermost ends up first. `AffixEffects.Projectile` becomes
        // `affix_effects.projectile`.
        for (Class<?> at = type; at != null; at = at.getEnclosingClass()) names.addFirst(snake(at.getSimpleName()));
        return String.join(NEST_SEPARATOR, names);
    }

    private static String snake(String name) {
        StringBuilder out = new StringBuilder();
        for (int index = 0; index < name.length(); index++) {
            char letter = name.charAt(index);
            // An underscore goes before every uppercase letter except the first, so runs of
            // capitals split letter by letter. `HTTPStep` becomes `h_t_t_p_step`.
            if (Character.isUpperCase(letter) && index > 0) out.append(WORD_SEPARATOR);
            out.append(Character.toLowerCase(letter));
        }
        return out.toString().toLowerCase(Locale.ROOT);
    }
}
