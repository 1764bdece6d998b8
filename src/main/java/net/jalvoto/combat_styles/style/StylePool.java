package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Whether a style belongs in the natural pool of styles.
 *
 * <p>The answer is resolved in this order:
 *
 * <ol>
 *   <li>an attack override's style page flag
 *   <li>a custom attack's style page flag
 *   <li>a custom style's style page flag
 *   <li>otherwise natural
 * </ol>
 */
public final class StylePool {

    /** Metadata field that carries a style's explicit inclusion flag. */
    public static final String KEY_STYLE_PAGE = "style_page";

    private StylePool() {}

    /**
     * Whether this style belongs in the natural pool. True unless an override or definition has
     * marked it otherwise; an override's flag wins over the definition's.
     */
    public static boolean natural(String styleId) {
        AttackOverride override = AttackOverrides.get(styleId);
        // An override without a flag falls through to the definition. An override's flag wins in
        // either direction.
        Optional<Boolean> flag = override == null ? Optional.empty() : override.stylePage();
        if (flag.isPresent()) return flag.get();
        return definedNatural(styleId);
    }

    /**
     * Whether what <em>defines</em> this style puts it in the pool, ignoring overrides. True when no
     * definition gives an answer.
     */
    public static boolean definedNatural(String styleId) {
        return definedFlag(styleId).orElse(true);
    }

    /**
     * The definition's written answer, if it gave one. A custom attack is consulted first, then a
     * custom style.
     */
    private static Optional<Boolean> definedFlag(String styleId) {
        // A null id has no definition, so definedNatural treats it as natural.
        if (styleId == null) return Optional.empty();
        CustomAttack attack = CustomAttacks.get(styleId);
        // A custom attack with this id hides a custom style of the same id, even when the attack
        // gives no flag.
        if (attack != null) return attack.stylePage();
        CustomStyle style = CustomStyles.get(styleId);
        if (style == null) return Optional.empty();
        return style.stylePage();
    }

    /** The natural subset of the given pages, skipping null entries. */
    public static List<StylePage> natural(List<StylePage> pages) {
        // The input list must be non-null and is left untouched. The result is a new list in the
        // same order.
        List<StylePage> kept = new ArrayList<>(pages.size());
        for (StylePage page : pages) {
            if (page != null && natural(page.styleId())) kept.add(page);
        }
        return kept;
    }
}
