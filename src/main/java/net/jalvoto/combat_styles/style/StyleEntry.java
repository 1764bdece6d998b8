/*
 * Records one slot of a style sequence: which style it uses (directly or through a custom style
 * id), plus an optional sound, affixes, attack override, display name or name key and per-affix
 * tuning. The compact constructor turns null parts into empty ones and copies the collections, and
 * every with, plus and minus method returns a new entry rather than changing this one. styleId()
 * resolves the stored id to its canonical form, and learnedKey() builds the key that tells apart
 * differently customised copies of a style. CODEC reads and writes the data form; STREAM_CODEC
 * writes the fields in one fixed order that decode must read back in the same order.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.affix.ResolvedAffixes;
import net.jalvoto.combat_styles.custom.Customs;

public record StyleEntry(String styleId, Optional<String> soundId, List<String> affixIds,
                         Optional<AttackOverride> attackOverride, Optional<String> name,
                         Optional<String> nameKey, Map<String, AffixTuning> affixTuning,
                         Optional<String> customStyleId) {

    /**
     * The same bound is passed to both the decoding and encoding affix list codec, so both sides
     * agree on it.
     */
    private static final int MAX_STREAM_AFFIXES = 32;

    /**
     * Has a blank style id and every optional part empty, so isPlain() is true for it.
     */
    public static final StyleEntry EMPTY = new StyleEntry("", Optional.empty(), List.of(),
            Optional.empty(), Optional.empty(), Optional.empty(), Map.of(), Optional.empty());

    public static final String KEY_SEPARATOR = "@";
    public static final String AFFIX_SEPARATOR = "+";

    // Accepts either a single affix id or a list of them.
    private static final Codec<List<String>> AFFIX_LIST_CODEC = Codec.either(Codec.STRING,
            Codec.STRING.listOf()).xmap(
            either -> either.map(List::of, ids -> ids),
            ids -> ids.size() == 1 ? Either.left(ids.getFirst()) : Either.right(ids));

    /**
     * A missing "style" decodes as an empty string, missing affixes as an empty list and missing
     * tuning as an empty map. The getter for "style" is rawStyleId, so an entry defined only by a
     * custom style id is written back with a blank style rather than the id resolved from the
     * custom style.
     */
    public static final Codec<StyleEntry> CODEC =
            Customs.wrap(StyleEntry.class,
                    RecordCodecBuilder.create(inst -> inst.group(
                            Codec.STRING.optionalFieldOf("style", "").forGetter(StyleEntry::rawStyleId),
                            Codec.STRING.optionalFieldOf("sound").forGetter(StyleEntry::soundId),
                            AFFIX_LIST_CODEC.optionalFieldOf("affixes", List.of())
                                    .forGetter(StyleEntry::affixIds),
                            AttackOverride.CODEC.optionalFieldOf("attack").forGetter(StyleEntry::attackOverride),
                            Codec.STRING.optionalFieldOf("name").forGetter(StyleEntry::name),
                            Codec.STRING.optionalFieldOf("name_key").forGetter(StyleEntry::nameKey),
                            AffixTuning.MAP_CODEC
                                    .optionalFieldOf("affix_tuning", Map.of())
                                    .forGetter(StyleEntry::affixTuning),
                            Codec.STRING.optionalFieldOf("custom_style_id")
                                    .forGetter(StyleEntry::customStyleId)
                    ).apply(inst, StyleEntry::new)));


    /**
     * Field order here must match encode exactly; adding a field means adding it at the same
     * position in both methods.
     */
    public static final class_9139<ByteBuf, StyleEntry> STREAM_CODEC = new class_9139<>() {
        @Override
        public StyleEntry decode(ByteBuf buf) {
            // Reads the stored style id as written by encode, before any canonical or custom-style
            // resolution.
            String styleId = class_9135.field_48554.decode(buf);
            Optional<String> soundId = class_9135.method_56382(class_9135.field_48554).decode(buf);
            List<String> affixIds = class_9135.method_57991(ArrayList::new,
                            class_9135.field_48554, MAX_STREAM_AFFIXES)
                    .decode(buf);
            Optional<AttackOverride> attackOverride =
                    class_9135.method_56382(AttackOverride.STREAM_CODEC).decode(buf);
            Optional<String> name = class_9135.method_56382(class_9135.field_48554).decode(buf);
            Optional<String> nameKey = class_9135.method_56382(class_9135.field_48554).decode(buf);
            // Tuning goes through AffixTuning's own map stream codec, placed between the name key
            // and the custom style id.
            Map<String, AffixTuning> affixTuning = AffixTuning.MAP_STREAM_CODEC.decode(buf);
            Optional<String> customStyleId =
                    class_9135.method_56382(class_9135.field_48554).decode(buf);
            return new StyleEntry(styleId, soundId, affixIds, attackOverride, name, nameKey,
                    affixTuning, customStyleId);
        }

        @Override
        public void encode(ByteBuf buf, StyleEntry entry) {
            // Writes the raw id, so a decoded entry resolves its style the same way the sent one
            // did.
            class_9135.field_48554.encode(buf, entry.rawStyleId());
            class_9135.method_56382(class_9135.field_48554).encode(buf, entry.soundId());
            class_9135.method_57991(ArrayList::new, class_9135.field_48554, MAX_STREAM_AFFIXES)
                    .encode(buf, new ArrayList<>(entry.affixIds()));
            class_9135.method_56382(AttackOverride.STREAM_CODEC).encode(buf, entry.attackOverride());
            class_9135.method_56382(class_9135.field_48554).encode(buf, entry.name());
            class_9135.method_56382(class_9135.field_48554).encode(buf, entry.nameKey());
            AffixTuning.MAP_STREAM_CODEC.encode(buf, entry.affixTuning());
            class_9135.method_56382(class_9135.field_48554).encode(buf, entry.customStyleId());
        }
    };

    public static final String NAME_SEPARATOR = "#";

    public static final String CUSTOM_PREFIX = "custom:";

    /**
     * The style id becomes "" when null. Affix ids and tuning become unmodifiable copies, so later
     * changes to the caller's list or map do not reach the entry.
     */
    public StyleEntry {
        affixIds = affixIds == null ? List.of() : List.copyOf(affixIds);
        attackOverride = attackOverride == null ? Optional.empty() : attackOverride;
        name = name == null ? Optional.empty() : name;
        nameKey = nameKey == null ? Optional.empty() : nameKey;
        affixTuning = affixTuning == null ? Map.of() : Map.copyOf(affixTuning);
        customStyleId = customStyleId == null ? Optional.empty() : customStyleId;
        styleId = styleId == null ? "" : styleId;
    }

    /**
     * These shorter constructors fill every omitted part with an empty Optional or an empty map.
     */
    public StyleEntry(String styleId, Optional<String> soundId, List<String> affixIds,
                      Optional<AttackOverride> attackOverride, Optional<String> name,
                      Optional<String> nameKey, Map<String, AffixTuning> affixTuning) {
        this(styleId, soundId, affixIds, attackOverride, name, nameKey, affixTuning, Optional.empty());
    }

    public StyleEntry(String styleId, Optional<String> soundId, List<String> affixIds,
                      Optional<AttackOverride> attackOverride, Optional<String> name,
                      Optional<String> nameKey) {
        this(styleId, soundId, affixIds, attackOverride, name, nameKey, Map.of(), Optional.empty());
    }

    public StyleEntry(String styleId, Optional<String> soundId, List<String> affixIds) {
        this(styleId, soundId, affixIds, Optional.empty(), Optional.empty(), Optional.empty());
    }

    public StyleEntry(String styleId, Optional<String> soundId, List<String> affixIds,
                      Optional<AttackOverride> attackOverride) {
        this(styleId, soundId, affixIds, attackOverride, Optional.empty(), Optional.empty());
    }

    /**
     * A blank stored id with a custom style id present resolves the style through CustomStyles;
     * either way the result is passed through StyleRegistry.canonicalOf, so two aliases of one
     * style compare equal here.
     */
    public String styleId() {

        if (this.styleId.isBlank() && !this.customStyleId.isEmpty()) {
            return StyleRegistry.canonicalOf(CustomStyles.styleIdOf(this.customStyleId.get()));
        }
        return StyleRegistry.canonicalOf(this.styleId);
    }

    /**
     * The stored id without resolution, used by both codecs.
     */
    public String rawStyleId() {
        return styleId;
    }

    /**
     * Uses only this entry's own affixes and tuning, ignoring any registry override of the style.
     */
    public ResolvedAffixes resolveAffixes() {
        return ResolvedAffixes.of(affixIds, affixTuning);
    }

    /**
     * Base affixes from the registry override come first, then this entry's affixes that are not
     * already present: a base of [a, b] with an entry of [b, c] gives [a, b, c]. For tuning, this
     * entry's values replace the base's for the same affix.
     */
    public ResolvedAffixes resolveAffixes(StylePage page) {
        AttackOverride base = page == null ? null : AttackOverrides.get(page.styleId());
        if (base == null || base.affixes().isEmpty()) {
            return resolveAffixes();
        }

        List<String> merged = new ArrayList<>(base.affixes());
        for (String added : affixIds) {
            if (!merged.contains(added)) {
                merged.add(added);
            }
        }
        Map<String, AffixTuning> tuning = new LinkedHashMap<>(base.affixTuning());
        tuning.putAll(this.affixTuning);
        return ResolvedAffixes.of(merged, tuning);
    }

    /**
     * A null map clears the tuning.
     */
    public StyleEntry withAffixTuning(Map<String, AffixTuning> tuning) {
        return new StyleEntry(styleId, soundId, affixIds, attackOverride, name, nameKey,
                tuning == null ? Map.of() : Map.copyOf(tuning), customStyleId);
    }

    public StyleEntry withAttackOverride(AttackOverride override) {
        return new StyleEntry(styleId, soundId, affixIds, Optional.ofNullable(override), name, nameKey,
                affixTuning, customStyleId);
    }

    /**
     * A null or blank name clears it, leaving the name key untouched.
     */
    public StyleEntry withName(String customName) {
        return new StyleEntry(styleId, soundId, affixIds, attackOverride,
                customName == null || customName.isBlank() ? Optional.empty() : Optional.of(customName),
                nameKey, affixTuning, customStyleId);
    }

    /**
     * True only when everything but the style id is empty; learnedKey then returns the bare style
     * and affix key.
     */
    public boolean isPlain() {
        return soundId.isEmpty() && affixIds.isEmpty() && attackOverride.isEmpty()
                && name.isEmpty() && nameKey.isEmpty() && customStyleId.isEmpty()
                && affixTuning.isEmpty();
    }

    /**
     * A null or blank id clears the custom style link.
     */
    public StyleEntry withCustomStyleId(String id) {
        return new StyleEntry(styleId, soundId, affixIds, attackOverride, name, nameKey, affixTuning,
                id == null || id.isBlank() ? Optional.empty() : Optional.of(id));
    }

    public static StyleEntry of(String styleId) {
        return new StyleEntry(styleId, Optional.empty(), List.of());
    }

    /**
     * A single affix is kept as given, while the list form below is sorted.
     */
    public static StyleEntry of(String styleId, String affixId) {
        return new StyleEntry(styleId, Optional.empty(),
                affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
    }

    public static StyleEntry of(String styleId, List<String> affixIds) {
        return new StyleEntry(styleId, Optional.empty(),
                affixIds == null ? List.of() : sorted(affixIds));
    }

    public static String key(String styleId, String affixId) {
        return StyleKeys.key(styleId, affixId);
    }

    public static String key(String styleId, List<String> affixIds) {
        return StyleKeys.key(styleId, affixIds);
    }

    public boolean isNamed() {
        return name.isPresent() || nameKey.isPresent() || customStyleId.isPresent();
    }

    /**
     * Only a named entry can match. It compares resolved style ids, names, name keys and custom
     * style ids, but not affixes, sound or overrides.
     */
    public boolean isSameNamed(StyleEntry other) {
        return other != null && isNamed()
                && styleId().equals(other.styleId())
                && name.equals(other.name()) && nameKey.equals(other.nameKey())
                && customStyleId.equals(other.customStyleId());
    }

    /**
     * A custom style id alone identifies the entry: its name, affixes and other parts do not
     * affect the key.
     */
    public String learnedKey() {

        if (customStyleId.isPresent()) {
            return CUSTOM_PREFIX + customStyleId.get();
        }

        // Falls back to the stored id when the registry has no representative for it.
        String canonical = StyleRegistry.representativeOf(styleId);
        String base = key(canonical == null ? styleId : canonical, affixIds);
        if (isPlain()) return base;

        // Customised entries get a suffix so differently customised copies are learned separately;
        // affixes alone are already in base, so an entry with nothing else gets no suffix.
        StringBuilder suffix = new StringBuilder();
        name.ifPresent(suffix::append);
        this.nameKey.ifPresent(key -> suffix.append('/').append(key));
        this.soundId.ifPresent(sound -> suffix.append('/').append(sound));
        this.attackOverride.ifPresent(override -> suffix.append('/').append(override.signature()));
        // Tuned affix ids are sorted so the suffix does not depend on map iteration order. Each
        // tuning adds its hashCode, so entries with different tuning values for the same affix get
        // different keys.
        if (!this.affixTuning.isEmpty()) {
            List<String> tunedIds = new ArrayList<>(this.affixTuning.keySet());
            tunedIds.sort(String::compareTo);
            for (String tuned : tunedIds) {
                suffix.append('/').append(tuned).append('=')
                        .append(this.affixTuning.get(tuned).hashCode());
            }
        }
        // Example: name "Foo" with a sound "s" gives base + "#Foo/s". A name key with no name
        // starts the suffix with "/".
        return suffix.isEmpty() ? base : base + NAME_SEPARATOR + suffix;
    }

    public static List<String> sorted(List<String> affixIds) {
        return StyleKeys.sorted(affixIds);
    }

    /**
     * Reverses the custom branch of learnedKey by stripping the prefix and resolving the custom
     * style; other keys are handed to StyleKeys.
     */
    public static String styleIdOfKey(String key) {

        if (key.startsWith(CUSTOM_PREFIX)) {
            return CustomStyles.styleIdOf(key.substring(CUSTOM_PREFIX.length()));
        }
        return StyleKeys.styleIdOf(key);
    }

    public static List<String> affixIdsOfKey(String key) {
        return StyleKeys.affixIdsOf(key);
    }

    /**
     * Built from the stored id rather than styleId(), so it is not canonicalised and does not use
     * the custom style id.
     */
    public String key() {
        return key(styleId, affixIds);
    }

    /**
     * A null sound id clears the sound.
     */
    public StyleEntry withSound(String soundId) {
        return new StyleEntry(styleId, Optional.ofNullable(soundId), affixIds, attackOverride,
                name, nameKey, affixTuning, customStyleId);
    }

    public StyleEntry withoutSound() {
        return new StyleEntry(styleId, Optional.empty(), affixIds, attackOverride, name,
                nameKey, affixTuning, customStyleId);
    }

    /**
     * Affixes are sorted on every change, so the order in which they were added does not matter.
     */
    public StyleEntry withAffixes(List<String> affixIds) {
        return new StyleEntry(styleId, soundId, affixIds == null ? List.of() : sorted(affixIds),
                attackOverride, name, nameKey, affixTuning, customStyleId);
    }

    public StyleEntry withAffix(String affixId) {
        return withAffixes(affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
    }

    /**
     * A blank or already present affix returns this entry unchanged; otherwise the affix is
     * appended and the list re-sorted by withAffixes.
     */
    public StyleEntry plusAffix(String affixId) {
        if (affixId == null || affixId.isBlank() || affixIds.contains(affixId)) return this;
        List<String> next = new ArrayList<>(affixIds);
        next.add(affixId);
        return withAffixes(next);
    }

    /**
     * An absent affix returns this entry unchanged; otherwise only its first occurrence is
     * removed.
     */
    public StyleEntry minusAffix(String affixId) {
        if (affixId == null || !affixIds.contains(affixId)) return this;
        List<String> next = new ArrayList<>(affixIds);
        next.remove(affixId);
        return withAffixes(next);
    }

    /**
     * Gives the first element of the list, which is the lowest one when the list was sorted by
     * withAffixes or the list factory.
     */
    public Optional<String> affixId() {
        return affixIds.isEmpty() ? Optional.empty() : Optional.of(affixIds.getFirst());
    }

    public boolean hasCustomSound() {
        return soundId.isPresent();
    }

    public boolean hasAffix() {
        return !affixIds.isEmpty();
    }
}
