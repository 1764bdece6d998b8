/*
 * Names which companions a grant reaches: summons, pets or both. accepts matches a companion by
 * its summon flag, and method_15434 gives the lower-case constant name.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

public enum GrantTarget implements class_3542 {

    SUMMONS,

    PETS,

    BOTH;

    public static final Codec<GrantTarget> CODEC =
            class_3542.method_28140(GrantTarget::values);

    public boolean accepts(boolean summon) {
        return this == BOTH || (summon ? this == SUMMONS : this == PETS);
    }

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
