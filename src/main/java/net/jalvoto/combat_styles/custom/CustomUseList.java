/*
 * Wraps a list of custom uses stored under an optional "custom" field, which decodes to an empty
 * list when absent.
 */
package net.jalvoto.combat_styles.custom;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** The additive `custom` list. Empty lists are omitted. */
public record CustomUseList(List<CustomUse> uses) {
    public static final CustomUseList EMPTY = new CustomUseList(List.of());
    public static final Codec<CustomUseList> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CustomUse.CODEC.listOf().optionalFieldOf("custom", List.of()).forGetter(CustomUseList::uses)).apply(instance, CustomUseList::new));

    public CustomUseList {
        // A null list becomes empty. `List.copyOf` makes the stored list immutable and throws on
        // null elements.
        uses = uses == null ? List.of() : List.copyOf(uses);
    }
}
