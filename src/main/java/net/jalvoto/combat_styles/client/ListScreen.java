/*
 * Base for screens that list rows of one fixed height. Subclasses supply the row height, the row
 * count and the list's vertical bounds, and the shared scroll index is kept within what those
 * allow. Closing returns the client to the parent screen.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/// A screen with one scrolled list of uniform rows, opened over a parent it returns to on close.
public abstract class ListScreen extends class_437 {
	/// The screen shown again when this one closes.
	protected final class_437 parent;

	/// The optional scroll track of the list; null when the subclass draws its own.
	protected final Scrollbar scrollbar;

	/// Index of the first visible row.
	protected int scroll;

	protected ListScreen(class_2561 title, class_437 parent, Scrollbar scrollbar) {
		super(title);
		this.parent = parent;
		this.scrollbar = scrollbar;
	}

	protected abstract int rowHeight();

	protected abstract int rowCount();

	protected abstract int listTop();

	protected abstract int listBottom();

	/// Whole rows that fit between listTop and listBottom, never less than one.
	protected int visibleRows() {
		// The row height and the result are both floored at one, so a zero height cannot divide by
		// zero and a list area that is too short still shows one row. For example, 100 pixels of
		// 24-pixel rows gives 4.
		return Math.max(1, (listBottom() - listTop()) / Math.max(1, rowHeight()));
	}

	/// The last scroll position that still fills the list.
	protected int maxScroll() {
		return Math.max(0, rowCount() - visibleRows());
	}

	/// Keeps `scroll` within 0..maxScroll after the rows change.
	protected void clampScroll() {
		// maxScroll is never negative, so the clamp bounds are always in order and Math.clamp
		// cannot throw.
		scroll = Math.clamp(scroll, 0, maxScroll());
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(parent);
	}
}
