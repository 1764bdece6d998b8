package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;

/**
 * A menu of actions that opens above its anchor widget while the anchor, or the open
 * menu, is hovered.
 */
public final class DropdownMenu {

	/** An entry, shown only while its visibility check holds. */
	public record Option(class_2561 label, BooleanSupplier visible, Runnable action) {

		public static Option always(class_2561 label, Runnable action) {
			return new Option(label, () -> true, action);
		}
	}

	private static final int ROW_HEIGHT = 14;

	private static final int TEXT_PADDING = 8;

	/** The gap the menu keeps above the widget that opens it. */
	private static final int GAP = 2;

	private static final int TEXT_OFFSET = 3;

	/** Space between the caret and the anchor's right edge. */
	private static final int CARET_INSET = 4;

	private static final String CARET_CLOSED = "\u25b2";

	private static final String CARET_OPEN = "\u25bc";

	private final class_339 anchor;

	private final List<Option> options;

	private boolean open;

	public DropdownMenu(class_339 anchor, List<Option> options) {
		this.anchor = anchor;
		// The list is copied, so later changes to the caller's list do not alter the menu.
		this.options = List.copyOf(options);
	}

	private List<Option> shown() {
		List<Option> shown = new ArrayList<>();
		for (Option option : options) {
			if (option.visible().getAsBoolean()) {
				shown.add(option);
			}
		}
		return shown;
	}

	private int width(class_327 font, List<Option> shown) {
		int widest = anchor.method_25368();
		for (Option option : shown) {
			// The menu is never narrower than its anchor, and each label gets TEXT_PADDING on both
			// sides.
			widest = Math.max(widest, font.method_27525(option.label()) + TEXT_PADDING * 2);
		}
		return widest;
	}

	/** The menu's box stands on top of its trigger, flush to its right edge. */
	private int left(int width) {
		// Right-aligned to the anchor, so a menu wider than the anchor grows to the left.
		return anchor.method_46426() + anchor.method_25368() - width;
	}

	private int top(List<Option> shown) {
		// Example: anchor top 100 with 3 options gives 100 - 2 - 42 = 56.
		return anchor.method_46427() - GAP - shown.size() * ROW_HEIGHT;
	}

	private boolean overMenu(class_327 font, List<Option> shown, double mouseX, double mouseY) {
		int width = width(font, shown);
		int x = left(width);
		int y = top(shown);
		// The hover area runs down to the anchor's top and includes the GAP strip, so moving the
		// pointer from anchor to menu does not close it.
		return mouseX >= x && mouseX < x + width
				&& mouseY >= y && mouseY < anchor.method_46427();
	}

	public void render(class_332 graphics, class_327 font, int mouseX, int mouseY) {
		List<Option> shown = shown();
		// Recomputed every frame. The previous frame's open flag gates the menu-area test, so a
		// closed menu never opens from hovering its area, only from hovering the anchor.
		open = !shown.isEmpty() && anchor.field_22764 && (anchor.method_25405(mouseX, mouseY)
				|| open && overMenu(font, shown, mouseX, mouseY));

		drawCaret(graphics, font, !shown.isEmpty());
		if (!open) {
			return;
		}

		int width = width(font, shown);
		int x = left(width);
		int y = top(shown);
		ScreenDraw.panel(graphics, x, y, width, shown.size() * ROW_HEIGHT);
		for (int i = 0; i < shown.size(); i++) {
			int rowY = y + i * ROW_HEIGHT;
			boolean hovered = mouseX >= x && mouseX < x + width
					&& mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
			// Hovered rather than "this one is selected" — nothing here is a current value,
			// it is a list of things to do.
			ScreenDraw.rowBackground(graphics, x, rowY, width, ROW_HEIGHT, i, hovered, false);
			graphics.method_51439(font, shown.get(i).label(), x + TEXT_PADDING, rowY + TEXT_OFFSET,
					hovered ? -7359527 : -1251103, false);
		}
	}

	private void drawCaret(class_332 graphics, class_327 font, boolean available) {
		if (!available || !anchor.field_22764) {
			return;
		}
		String caret = open ? CARET_OPEN : CARET_CLOSED;
		int x = anchor.method_46426() + anchor.method_25368() - CARET_INSET - font.method_1727(caret);
		// Centred vertically on the anchor, then moved down one pixel.
		int y = anchor.method_46427() + (anchor.method_25364() - font.field_2000) / 2 + 1;
		graphics.method_51433(font, caret, x, y, open ? -7359527 : -7107457, false);
	}

	/** The width the caret takes, measured on the closed caret whether or not the menu is open. */
	public static int caretWidth(class_327 font) {
		return font.method_1727(CARET_CLOSED) + CARET_INSET;
	}

	public boolean mouseClicked(class_327 font, double mouseX, double mouseY) {
		if (!open) {
			return false;
		}
		List<Option> shown = shown();
		int width = width(font, shown);
		int x = left(width);
		int y = top(shown);
		// Unlike hovering, a click in the GAP strip is not taken as a menu click.
		if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= anchor.method_46427() - GAP) {
			return false;
		}
		// Example: y 56, pointer at 70 gives row (70 - 56) / 14 = 1.
		int row = (int) ((mouseY - y) / ROW_HEIGHT);
		if (row < 0 || row >= shown.size()) {
			return false;
		}
		// The menu is closed before the action runs, so the action sees isOpen() as false.
		open = false;
		shown.get(row).action().run();
		return true;
	}

	public boolean isOpen() {
		return open;
	}
}
