package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1799;
import net.minecraft.class_9331;
import net.jalvoto.combat_styles.component.ModComponents;

/**
 * Derives a {@link WeaponAttributes} from the style sequence an improvised or
 * attack-granting item carries: one attack per resolved page, with a fixed range.
 */
public final class SyntheticAttributes {
    /** The category a hand with no other classification presents under (see {@link WeaponCategories#categoryFor}). */
    public static final String CATEGORY = "improvised";

    private static final double ATTACK_RANGE = 3.0D;
    private static final double RANGE_BONUS = 0.0D;

    private SyntheticAttributes() {
    }

    public static boolean isImprovised(class_1799 stack) {
        // Only an explicit TRUE component counts. An absent component reads as not improvised.
        return stack != null && !stack.method_7960()
                && Boolean.TRUE.equals(stack.method_57824(ModComponents.IMPROVISED.get()));
    }

    public static void setImprovised(class_1799 stack, boolean value) {
        if (stack == null || stack.method_7960()) return;
        // False removes the component rather than storing FALSE, so absence is the only "not
        // improvised" state.
        if (value) stack.method_57379(ModComponents.IMPROVISED.get(), Boolean.TRUE);
        else stack.method_57381(ModComponents.IMPROVISED.get());
    }

    /**
     * The attributes to present for {@code stack} while it bears a sequence, or
     * {@code existing} unchanged when the stack has no sequence, is neither improvised nor
     * attack-granting, or its pages yield no attacks.
     */
    public static WeaponAttributes forStack(class_1799 stack, WeaponAttributes existing) {
        if (stack == null || stack.method_7960()) return existing;
        // The raw baseline wins; the stack's own sequence component is the fallback.
        StyleSequence sequence = SequenceService.rawBaselineOf(stack);
        if (sequence.isEmpty()) {
            sequence = stack.method_57824(ModComponents.SEQUENCE.get());
        }
        // A missing component and an empty sequence both keep the existing attributes.
        if (sequence == null || sequence.isEmpty()) return existing;
        // A sequence alone is not enough. The stack must also be improvised or grant attacks.
        if (!isImprovised(stack) && !DefaultStyles.grantsAttacks(stack)) return existing;

        List<StylePage> pages = sequence.resolve();
        List<WeaponAttributes.Attack> attacks = new ArrayList<>(pages.size());
        for (StylePage page : pages) {
            // Null pages and pages without an attack are dropped. If every page is dropped, the
            // existing attributes are returned.
            if (page == null || page.attack() == null) continue;
            attacks.add(page.attack());
        }
        if (attacks.isEmpty()) return existing;

        // The range is fixed at 3.0 with no bonus whatever the item. The category comes from
        // WeaponCategories, with "improvised" as the fallback.
        return new WeaponAttributes(
                ATTACK_RANGE,
                RANGE_BONUS,
                null,
                null,
                Boolean.FALSE,
                net.jalvoto.combat_styles.style.WeaponCategories.categoryFor(stack, CATEGORY),
                attacks.toArray(new WeaponAttributes.Attack[0]),
                null
        );
    }
}
