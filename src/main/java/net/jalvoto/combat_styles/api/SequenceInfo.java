package net.jalvoto.combat_styles.api;

import java.util.List;

/** Read-only view of a combo sequence. */
public interface SequenceInfo {
	/** The sequence's name. */
	String name();

	/** True when the sequence is empty. */
	boolean isEmpty();

	/** Number of entries in the sequence. */
	int size();

	/** The style ids cycled by this sequence, in order. */
	List<String> styleIds();
}
