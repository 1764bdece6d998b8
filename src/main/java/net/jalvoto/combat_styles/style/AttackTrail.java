/*
 * Holds an optional trail colour and two flags decoded from data, and turns the colour text into a
 * packed RGBA int.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;

public record AttackTrail(Optional<String> color, boolean glows, boolean overridesAffixes) {

    public static final Codec<AttackTrail> CODEC = Customs.wrap(AttackTrail.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("color").forGetter(AttackTrail::color),
            Codec.BOOL.optionalFieldOf("glows", false).forGetter(AttackTrail::glows),
            Codec.BOOL.optionalFieldOf("overrides_affixes", false).forGetter(AttackTrail::overridesAffixes)
    ).apply(instance, AttackTrail::new)));

    public static final AttackTrail NONE = new AttackTrail(Optional.empty(), false, false);

    public boolean isEmpty() {
        // A blank colour string counts as empty, the same as an absent one.
        return color.isEmpty() || color.get().isBlank();
    }

    public int rgba() {
        if (isEmpty()) {
            return 0;
        }
        String hex = color.get().trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            long parsed = Long.parseLong(hex, 16);
            // Six or fewer hex digits are read as RGB, shifted up one byte with alpha forced to
            // FF, so "#ff8000" gives 0xff8000ff. Longer text is taken as RRGGBBAA as written.
            // Short forms are not expanded: "f80" gives 0x000f80ff.
            return hex.length() <= 6 ? (int) (parsed << 8 | 0xFF) : (int) parsed;
        } catch (NumberFormatException ignored) {
            // Unparseable text yields 0, the same as having no colour.
            return 0;
        }
    }
}
