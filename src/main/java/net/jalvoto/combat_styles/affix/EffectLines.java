package net.jalvoto.combat_styles.affix;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.class_2561;

/**
 * A list of effect lines that remembers the tag each line was added under.
 *
 * Tags are built from an optional section, phase and scope as
 * {@code section:phase/scope}. A line's key is its tag plus its ordinal among
 * the lines of that tag, as {@code tag@ordinal}.
 */
public final class EffectLines extends AbstractList<class_2561> {
	private static final String UNTAGGED = "";
	private static final String INDEX_SEPARATOR = "#";
	private static final String PHASE_SEPARATOR = "/";
	private static final String SECTION_SEPARATOR = ":";
	private static final String ORDINAL_SEPARATOR = "@";

	public record Tagged(String tag, class_2561 line) {
	}

	private final List<Tagged> entries = new ArrayList<>();
	private String section = UNTAGGED;
	private String phase = UNTAGGED;
	/**
	 * Holds the scope; the full tag is built in currentTag.
	 */
	private String tag = UNTAGGED;

	public static EffectLines of(StyleAffix affix) {
		EffectLines lines = new EffectLines();
		AffixText.appendEffects(affix, lines, false);
		return lines;
	}

	/** Opens a section and clears the phase and scope. */
	public void section(String name) {
		section = name == null ? UNTAGGED : name;
		phase = UNTAGGED;
		tag = UNTAGGED;
	}

	/**
	 * Appends already-tagged lines, prefixing each tag with the current tag;
	 * {@code place} restyles each line for this list.
	 */
	public void addNested(List<Tagged> inner, UnaryOperator<class_2561> place) {
		String outer = currentTag();
		for (Tagged line : inner) {
			// Empty inner tag takes the outer; empty outer takes the inner; otherwise they join,
			// e.g. "hit/self" and "spell" give "hit/self:spell".
			String combined = line.tag().isEmpty() ? outer
					: outer.isEmpty() ? line.tag() : outer + SECTION_SEPARATOR + line.tag();
			entries.add(new Tagged(combined, place.apply(line.line())));
		}
	}

	/** The key for the {@code ordinal}-th line of {@code tag}. */
	public static String keyOf(String tag, int ordinal) {
		return tag + ORDINAL_SEPARATOR + ordinal;
	}

	/** One key per entry, in list order (see {@link #keyOf}). */
	public List<String> keys() {
		Map<String, Integer> seen = new HashMap<>();
		List<String> keys = new ArrayList<>(entries.size());
		for (Tagged entry : entries) {
			// The ordinal counts earlier entries with the same tag, from 0: tags a, b, a give a@0,
			// b@0, a@1.
			int ordinal = seen.merge(entry.tag(), 1, Integer::sum) - 1;
			keys.add(keyOf(entry.tag(), ordinal));
		}
		return keys;
	}
	public void phase(String name) {
		phase = name == null ? UNTAGGED : name;
		tag = UNTAGGED;
	}

	/** Sets the scope for the following lines. */
	public void scope(String name) {
		tag = name == null ? UNTAGGED : name;
	}

	/** Sets the scope to one element of an indexed partition, as {@code name#index}. */
	public void scope(String name, int index) {
		// Example: scope("hit", 2) gives "hit#2".
		tag = name + INDEX_SEPARATOR + index;
	}

	private String currentTag() {
		// Example: section "s", phase "p", scope "x" gives "s:p/x"; with no phase it gives "s:x".
		String local = phase.isEmpty() ? tag : phase + PHASE_SEPARATOR + tag;
		if (section.isEmpty()) return local;
		return local.isEmpty() ? section : section + SECTION_SEPARATOR + local;
	}

	/** The tag of the line at {@code index}, without copying the list. */
	public String tagAt(int index) {
		return entries.get(index).tag();
	}

	/** The tagged lines. */
	public List<Tagged> tagged() {
		return List.copyOf(entries);
	}

	@Override
	public boolean add(class_2561 line) {
		// The tag is fixed when the line is added; later section, phase or scope calls don't retag
		// it.
		entries.add(new Tagged(currentTag(), line));
		return true;
	}

	/** Adds already-tagged lines with their own tags. */
	public void addTagged(List<Tagged> lines) {
		// Unlike addNested, the current tag is not prefixed.
		entries.addAll(lines);
	}

	@Override
	public class_2561 set(int index, class_2561 line) {
		Tagged previous = entries.get(index);
		// Replacing a line keeps its tag, so keys stay the same.
		entries.set(index, new Tagged(previous.tag(), line));
		return previous.line();
	}

	@Override
	public class_2561 get(int index) {
		return entries.get(index).line();
	}

	@Override
	public int size() {
		return entries.size();
	}
}
