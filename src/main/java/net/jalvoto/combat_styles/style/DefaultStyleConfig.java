package net.jalvoto.combat_styles.style;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.ConfigPaths;

/**
 * The default styles config directory: JSON files in the
 * {@link DefaultStyleLoader.Definition} format, read on {@link #reload()} and
 * written by {@link #exportFrom}. A file that fails to read or parse is logged
 * and skipped.
 */
public final class DefaultStyleConfig {

    private static final String EXTENSION = ".json";

    /**
     * An item id's namespace separator, swapped for a file-safe character in a
     * default's file name.
     */
    private static final char NAMESPACE_SEPARATOR = ':';
    private static final char FILE_SEPARATOR = '_';

    private DefaultStyleConfig() {
    }

    /** The directory the defaults are read from and exported to. */
    public static Path directory() {
        return ConfigPaths.of("default_styles");
    }

    /**
     * Rereads every default from the directory, compiles them into one set and
     * hands it to {@link DefaultStyles}, returning the number of targets it covers.
     */
    public static int reload() {
        List<DefaultStyleLoader.Definition> definitions = new ArrayList<>();
        Path directory = directory();
        // A missing directory still compiles an empty set and hands it to DefaultStyles.
        if (Files.isDirectory(directory)) {
            try (Stream<Path> files = Files.list(directory)) {
                // The suffix check is case-sensitive, so a file ending in .JSON is skipped.
                files.filter(path -> path.toString().endsWith(EXTENSION))
                        .forEach(path -> read(path).ifPresent(definitions::add));
            } catch (IOException e) {
                // A listing failure keeps any definitions already read and still compiles them.
                CombatStyles.LOGGER.error("Unable to list {}", directory, e);
            }
        }
        DefaultStyleSet compiled = DefaultStyleSet.compile(definitions);
        DefaultStyles.acceptConfig(compiled);
        return compiled.targets().size();
    }

    private static Optional<DefaultStyleLoader.Definition> read(Path path) {
        try {
            JsonElement json = JsonParser.parseString(Files.readString(path));
            // With resultOrPartial, a definition with errors logs them and may still yield a
            // partial result instead of being skipped.
            return DefaultStyleLoader.Definition.CODEC.parse(JsonOps.INSTANCE, json).resultOrPartial(
                    error -> CombatStyles.LOGGER.error("Invalid default style {}: {}", path, error));
        } catch (IOException | RuntimeException e) {
            CombatStyles.LOGGER.error("Unable to read {}", path, e);
            return Optional.empty();
        }
    }

    /** The file a default for this item id is written to. */
    public static Path fileFor(class_2960 itemId) {
        // For example, minecraft:iron_sword is written as minecraft_iron_sword.json.
        return directory().resolve(itemId.toString().replace(NAMESPACE_SEPARATOR, FILE_SEPARATOR) + EXTENSION);
    }

    /**
     * Saves the item's current sequence to the default's file, along with its slot
     * limit, slot tunings, lock and whether it keeps through rolls. Each entry is
     * written with its effective attack override: the style's registered override,
     * then the entry's own, then the stack's override for that slot.
     *
     * @return the file written, or null when the stack has no item, isn't supported,
     *         has an empty sequence, or the write failed.
     */
    public static Path exportFrom(class_1799 stack, UUID holder) {
        class_2960 itemId = itemIdOf(stack);
        if (itemId == null || !SequenceService.isSupported(stack)) {
            return null;
        }
        StyleSequence sequence = SequenceService.sequenceOf(stack, holder);
        if (sequence.isEmpty()) {
            return null;
        }
        Map<String, AttackOverride> overrides = SequenceService.attackOverridesOf(stack);
        // Overrides go into a copy, so the sequence returned by sequenceOf is left untouched.
        List<StyleEntry> entries = new ArrayList<>(sequence.entries());
        for (int i = 0; i < entries.size(); i++) {
            StyleEntry entry = entries.get(i);
            StylePage page = StyleRegistry.get(CustomStyles.resolve(entry).styleId());
            // Precedence runs from the style's registered override, to the entry's own, to the
            // stack's slot override, each later one applied over the earlier.
            AttackOverride effective = page == null ? null : AttackOverrides.get(page.styleId());
            // The entry's own override applies over the style's.
            AttackOverride declared = entry.attackOverride().orElse(null);
            if (declared != null) {
                effective = effective == null ? declared : effective.overriddenBy(declared);
            }
            // The stack's override for this slot, keyed by slot index, applies last.
            AttackOverride fromSlot = overrides.get(String.valueOf(i));
            if (fromSlot != null) {
                effective = effective == null ? fromSlot : effective.overriddenBy(fromSlot);
            }
            if (effective != null) {
                // An entry with no override at any level is written unchanged.
                entries.set(i, entry.withAttackOverride(effective));
            }
        }
        sequence = new StyleSequence(sequence.name(), entries);
        return export(itemId, sequence, DefaultStyles.slotLimitFor(stack),
                DefaultStyles.slotTuningsFor(stack), SequenceService.isLocked(stack),
                DefaultStyles.keepsThroughRolls(stack));
    }

    /**
     * Writes a definition applying to exactly this item, with the given sequence
     * composed under `replace`, the given slot count, tunings, lock and
     * keep-through-rolls flag. Returns the file written, or null on failure.
     */
    public static Path export(class_2960 itemId, StyleSequence sequence, int slots,
                              List<SlotTuning> tune, boolean locked,
                              boolean keepThroughRolls) {
        Path directory = directory();
        try {
            // When the directory already exists, this does nothing.
            Files.createDirectories(directory);
        } catch (IOException e) {
            CombatStyles.LOGGER.error("Unable to create {}", directory, e);
            return null;
        }
        List<String> items = new ArrayList<>();
        items.add(itemId.toString());
        DefaultStyleLoader.Applies applies = new DefaultStyleLoader.Applies(items, List.of(), List.of(), false);
        DefaultStyleLoader.Sequence composed = new DefaultStyleLoader.Sequence("replace", slots, sequence.entries());
        DefaultStyleLoader.Definition definition = new DefaultStyleLoader.Definition(
                applies, composed, tune == null ? List.of() : tune, 0, locked, keepThroughRolls, Optional.empty());
        Path file = fileFor(itemId);
        // An existing file for the item is overwritten. Either an encode failure or a write
        // failure returns null.
        return DefaultStyleLoader.Definition.CODEC.encodeStart(JsonOps.INSTANCE, definition)
                .resultOrPartial(error -> CombatStyles.LOGGER.error("Encode failed: {}", error))
                .map(json -> {
                    try {
                        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
                        return file;
                    } catch (IOException e) {
                        CombatStyles.LOGGER.error("Unable to write {}", file, e);
                        // The cast gives the lambda a Path result, so orElse(null) type-checks.
                        return (Path) null;
                    }
                }).orElse(null);
    }

    /** Deletes the item's default file, returning whether one was removed. */
    public static boolean remove(class_2960 itemId) {
        if (itemId == null) {
            return false;
        }
        try {
            // This returns false when the item had no default file.
            return Files.deleteIfExists(fileFor(itemId));
        } catch (IOException e) {
            CombatStyles.LOGGER.error("Unable to remove the default style for {}", itemId, e);
            return false;
        }
    }

    /** The registry id of the stack's item, or null for a null or empty stack. */
    public static class_2960 itemIdOf(class_1799 stack) {
        // An empty stack yields null, the same as a null stack.
        return stack == null || stack.method_7960() ? null : class_7923.field_41178.method_10221(stack.method_7909());
    }
}
