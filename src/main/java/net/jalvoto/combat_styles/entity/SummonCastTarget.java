/*
 * Names where a cast lands and writes each choice as its lower-cased constant name, so AIM reads
 * and writes as aim.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/** Where a cast lands. */
public enum SummonCastTarget implements class_3542 {
    AUTO, HIT, SELF, OWNER, AIM;

    public static final Codec<SummonCastTarget> CODEC = class_3542.method_28140(SummonCastTarget::values);

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
