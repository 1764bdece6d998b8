package net.jalvoto.combat_styles.damage;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * Duck interface for projectiles that remember the weapon stack they were
 * fired from, with helpers to save and read that stack. An empty stack is
 * stored as a {@code FiredFromNothing} flag.
 */
public interface FiredFrom {
    /**
     * These keys are read back from saved data, so renaming them stops older saves from resolving
     * their stack.
     */
    String TAG_FIRED_FROM = "FiredFrom";
    String TAG_FIRED_FROM_NOTHING = "FiredFromNothing";

    /** Sets the stack this projectile was fired from. */
    void combat_styles$setFiredFrom(class_1799 stack);

    /** Writes {@code firedFrom} under {@link #TAG_FIRED_FROM}, or {@link #TAG_FIRED_FROM_NOTHING} for an empty stack; null writes nothing. */
    static void save(class_2487 tag, class_1799 firedFrom, class_7225.class_7874 registries) {
        // Writing nothing makes read return null, kept apart from an empty stack, which gets the
        // flag.
        if (firedFrom == null) {
            return;
        }
        if (firedFrom.method_7960()) {
            tag.method_10556(TAG_FIRED_FROM_NOTHING, true);
        } else {
            tag.method_10566(TAG_FIRED_FROM, firedFrom.method_57358(registries));
        }
    }

    /** Inverse of {@link #save} — the absent-tag case yields {@code null}, not an empty stack. */
    static class_1799 read(class_2487 tag, class_7225.class_7874 registries) {
        // The flag is checked first, so it wins if both keys are present. A missing or unparsable
        // stack reads as null.
        if (tag.method_10577(TAG_FIRED_FROM_NOTHING)) {
            return class_1799.field_8037;
        }
        if (!tag.method_10573(TAG_FIRED_FROM, 10)) {
            return null;
        }
        return class_1799.method_57360(registries, tag.method_10562(TAG_FIRED_FROM)).orElse(null);
    }
}
