package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.api.SequenceInfo;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * An ordered list of style references forming a combo.
 * <p>
 * A sequence is pure data &mdash; it carries no runtime or per-player state.
 * Entries store style references, not copied styles.
 * <p>
 * Instances are immutable. The {@code with}/{@code without}/{@code renamed}
 * methods each return a new copy.
 */
public record StyleSequence(String name, List<StyleEntry> entries) implements SequenceInfo {

    /** A sequence with no entries. */
    public static final StyleSequence EMPTY = new StyleSequence("", List.of());

    /**
     * Both fields are optional when decoding: a missing name reads as "" and missing entries as an
     * empty list.
     */
    public static final Codec<StyleSequence> CODEC = Customs.wrap(StyleSequence.class, RecordCodecBuilder.<StyleSequence>create(
            instance -> instance.group(
                    Codec.STRING.optionalFieldOf("name", "").forGetter(StyleSequence::name),
                    StyleEntry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(StyleSequence::entries)
            ).apply(instance, StyleSequence::new)
    ));

    /**
     * Upper bound handed to the list codec of the stream form, so the entry count read from a
     * buffer is capped here.
     */
    private static final int MAX_STREAM_ENTRIES = 64;

    public static final class_9139<ByteBuf, StyleSequence> STREAM_CODEC =
            class_9139.method_56435(
                    class_9135.field_48554,
                    StyleSequence::name,
                    StyleEntry.STREAM_CODEC.method_56433(class_9135.method_58000(MAX_STREAM_ENTRIES)),
                    StyleSequence::entries,
                    StyleSequence::new
            );

    public StyleSequence {
        // List.copyOf makes the stored list unmodifiable and detached from the caller's list. It
        // throws on a null list or a null entry, so every instance holds only non-null entries.
        entries = List.copyOf(entries);
    }

    /** Builds a sequence from bare style ids &mdash; the common authoring case. */
    public static StyleSequence ofIds(String name, List<String> styleIds) {
        List<StyleEntry> entries = new ArrayList<>(styleIds.size());
        for (String styleId : styleIds) {
            entries.add(StyleEntry.of(styleId));
        }
        return new StyleSequence(name, entries);
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public int size() {
        return entries.size();
    }

    /** The style ids in order, one per entry. */
    @Override
    public List<String> styleIds() {
        // A fresh mutable list each call. Changing it never affects this sequence.
        List<String> ids = new ArrayList<>(entries.size());
        for (StyleEntry entry : entries) {
            ids.add(entry.styleId());
        }
        return ids;
    }

    public StyleEntry entry(int index) {
        // Out-of-range indexes, including negative ones, give null rather than throwing.
        return index < 0 || index >= entries.size() ? null : entries.get(index);
    }

    /**
     * Looks up the page for each entry, after resolving the entry through the
     * custom styles.
     */
    public List<StylePage> resolve() {
        List<StylePage> pages = new ArrayList<>(entries.size());
        for (StyleEntry entry : entries) {
            // Each entry passes through the custom styles before lookup, so a custom entry looks
            // up the page of the id it resolves to. The result has one page per entry, in entry
            // order.
            pages.add(StyleRegistry.get(CustomStyles.resolve(entry).styleId()));
        }
        return pages;
    }

    /** Returns a copy with a style reference appended. */
    public StyleSequence with(String styleId) {
        return with(styleId, null);
    }

    /** As {@link #with(String)}, stamping an affix on the new entry. */
    public StyleSequence with(String styleId, String affixId) {
        List<StyleEntry> next = new ArrayList<>(entries);
        next.add(StyleEntry.of(styleId, affixId));
        return new StyleSequence(name, next);
    }

    /** Returns a copy without the entry at {@code index}. A no-op for a bad index. */
    public StyleSequence without(int index) {
        if (index < 0 || index >= entries.size()) {
            // A bad index hands back this same instance, not a copy.
            return this;
        }
        List<StyleEntry> next = new ArrayList<>(entries);
        next.remove(index);
        return new StyleSequence(name, next);
    }

    /** Returns a copy with the sound of the entry at {@code index} changed. */
    public StyleSequence withSound(int index, String soundId) {
        if (index < 0 || index >= entries.size()) {
            return this;
        }
        List<StyleEntry> next = new ArrayList<>(entries);
        // A null sound id clears the entry's sound instead of setting one.
        next.set(index, soundId == null ? next.get(index).withoutSound() : next.get(index).withSound(soundId));
        return new StyleSequence(name, next);
    }

    /** Returns a copy with a new loadout name. */
    public StyleSequence renamed(String newName) {
        return new StyleSequence(newName, entries);
    }
}
