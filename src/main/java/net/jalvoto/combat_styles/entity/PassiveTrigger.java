package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * The events a passive ability may answer: the host's hit lands, the host is hurt, the host's victim dies.
 */
public enum PassiveTrigger implements class_3542 {
    /**
     * The entity deals a hit.
     */
    HIT,
    /**
     * The entity's hurt response.
     */
    HURT,
    /**
     * The entity's victim dies.
     */
    KILL;

    /**
     * Reads and writes a trigger by its lower-case name.
     */
    public static final Codec<PassiveTrigger> CODEC = class_3542.method_28140(PassiveTrigger::values);

    @Override
    public String method_15434() {
        // Locale.ROOT keeps the JSON values "hit", "hurt" and "kill" the same on every system.
        return name().toLowerCase(Locale.ROOT);
    }
}
