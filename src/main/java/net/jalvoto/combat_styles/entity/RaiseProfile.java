package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1657;
import net.minecraft.class_3542;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SummonProfiles;

/**
 * Chooses the summon profile a raised mob is given.
 */
public enum RaiseProfile implements class_3542 {

    /**
     * No profile.
     */
    NONE,

    /**
     * Only one of the rules' own profiles that names the victim's type.
     */
    MATCHING,

    /**
     * One of the rules' own profiles for the victim's type, else the raiser's profile for that type,
     * else the raiser's default profile.
     */
    INHERIT;

    /**
     * Reads and writes a choice by its lower-case name.
     */
    public static final Codec<RaiseProfile> CODEC = class_3542.method_28140(RaiseProfile::values);

    /**
     * Resolves the profile without profiles of the rules' own.
     *
     * @param player   the caster
     * @param entityId the entity type
     * @return the raise's profile, or <b>null</b> if none
     */
    public SummonProfile profileFor(class_1657 player, String entityId) {
        // With no own profiles, MATCHING always returns null, and INHERIT goes straight to the
        // raiser's profiles.
        return profileFor(player, entityId, List.of());
    }

    /**
     * Resolves the profile for a raised mob.
     *
     * @param player   the caster
     * @param entityId the entity type
     * @param own      the rules' own summon profiles
     * @return the profile, or <b>null</b> if none
     */
    public SummonProfile profileFor(class_1657 player, String entityId, List<SummonProfile> own) {
        // NONE, or a missing player, gives no profile even when one of the own profiles names the
        // type.
        if (this == NONE || player == null) return null;
        for (SummonProfile profile : own) {
            // The first own profile whose entity equals the type wins; a profile with no entity
            // never matches.
            if (profile.entity().map(id -> id.equals(entityId)).orElse(false)) return profile;
        }
        // MATCHING never falls back to the raiser's profiles.
        if (this == MATCHING) return null;
        SummonProfile matched = SummonProfiles.profileFor(player, entityId);
        // INHERIT tries the raiser's profile for this type, then the raiser's default, and can
        // still return null.
        return matched != null ? matched : SummonProfiles.profileFor(player);
    }

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }
}
