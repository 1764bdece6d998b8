package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_8000;
import net.minecraft.class_8001;

/// A list screen drawn inside a centred panel that scales down to fit small windows.
public abstract class PanelScreen extends ListScreen implements ScaledScreen {
	/**
	 * Pixels between the scrollbar and the content's right edge.
	 */
	private static final int SCROLLBAR_INSET = 2;

	/// Space kept clear around the panel when fitting it to the window.
	protected static final int FIT_MARGIN = 8;

	private float uiScale = 1.0F;
	private int virtualWidth;
	private int virtualHeight;

	private List<class_2561> pendingTooltip;
	private boolean draggingBar;

	protected int left;
	protected int top;

	protected PanelScreen(class_2561 title, class_437 parent) {
		super(title, parent, null);
	}

	protected PanelScreen(class_2561 title, class_437 parent, Scrollbar scrollbar) {
		super(title, parent, scrollbar);
	}

	protected abstract int panelWidth();

	protected abstract int panelHeight();

	/// Smallest virtual window this panel can be drawn into without losing its edges.
	protected int requiredWidth() {
		return panelWidth() + FIT_MARGIN * 2;
	}

	protected int requiredHeight() {
		return panelHeight() + FIT_MARGIN * 2;
	}

	/// How much the panel is shrunk to fit the window. `1` when natural size fits.
	@Override
	public float uiScale() {
		return uiScale;
	}

	/// Window size in the panel's own coordinates, smaller than the real window when shrunk.
	@Override
	public int virtualWidth() {
		return virtualWidth;
	}

	@Override
	public int virtualHeight() {
		return virtualHeight;
	}

	/// When shrunk, tooltips use the default cursor-following positioner.
	@Override
	public void method_47942(List<class_5481> tooltip, class_8000 positioner, boolean override) {
		super.method_47942(tooltip, isScaledDown() ? class_8001.field_41687 : positioner, override);
	}

	/// Sizes the panel to the largest uniform scale that keeps its natural layout inside the window.
	/// Only ever scales down; whole GUI-scale steps are preferred when at least one fits.
	@Override
	public void fitTo(int realWidth, int realHeight) {
		this.field_22787 = class_310.method_1551();
		this.field_22793 = this.field_22787.field_1772;
		this.field_22789 = realWidth;
		this.field_22790 = realHeight;

		// Example: a 300×200 panel needs 316×216. A 632×216 window gives min(2.0, 1.0) = 1, so the
		// panel keeps its natural size.
		float fit = Math.min((float) realWidth / requiredWidth(), (float) realHeight / requiredHeight());
		if (fit >= 1.0F) {
			this.uiScale = 1.0F;
			this.virtualWidth = realWidth;
			this.virtualHeight = realHeight;
			return;
		}
		double guiScale = this.field_22787.method_22683().method_4495();
		// Example: GUI scale 3 and fit 0.8 give floor(2.4) = 2, so uiScale is 2/3 and pixels stay
		// whole. GUI scale 1 and fit 0.8 give 0 steps, so the raw 0.8 is used.
		int wholeSteps = class_3532.method_15357(guiScale * fit);
		this.uiScale = wholeSteps >= 1 ? (float) (wholeSteps / guiScale) : fit;
		// Rounded up so the virtual window covers every real pixel. Example: 853 / (2/3) = 1279.5
		// becomes 1280.
		this.virtualWidth = class_3532.method_15386(realWidth / this.uiScale);
		this.virtualHeight = class_3532.method_15386(realHeight / this.uiScale);
	}

	/// Uniform rows so the shared scrollbar maths match the paint. Subclasses with real data override.
	@Override
	protected int rowHeight() {
		return 18;
	}

	@Override
	protected int rowCount() {
		return 0;
	}

	/// Listing begins at the panel's top. Subclasses offset it to clear their header rows.
	@Override
	protected int listTop() {
		return top;
	}

	@Override
	protected int listBottom() {
		return top + panelHeight();
	}

	@Override
	protected void method_25426() {
		// Centred with integer division, so an odd surplus pixel goes right and down. The result
		// turns negative when the panel is larger than the window.
		this.left = (this.field_22789 - panelWidth()) / 2;
		this.top = (this.field_22790 - panelHeight()) / 2;
		layout();
	}

	/// Builds widgets once `left` and `top` are known.
	protected void layout() {
	}

	protected int contentLeft() {
		return left + 10;
	}

	protected int contentWidth() {
		return panelWidth() - 20;
	}

	protected int contentRight() {
		return left + panelWidth() - 10;
	}

	/// Footer buttons sit here — subclasses place theirs at this Y.
	protected int footerTop() {
		// The 18-pixel footer row ends 10 pixels above the panel's bottom edge.
		return top + panelHeight() - 18 - 10;
	}

	protected int scrollbarX() {
		return contentRight() - SCROLLBAR_INSET;
	}

	/// Dims the world and draws the panel.
	protected void drawPanel(class_332 graphics) {
		// The dimming fill covers the whole screen and is drawn before the panel, so the panel
		// sits on top.
		graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC4070606);
		ScreenDraw.panel(graphics, left, top, panelWidth(), panelHeight());
	}

	/// Stops collecting floating text once the screen is gone.
	@Override
	public void method_25432() {
		super.method_25432();
		ScreenDraw.stopCollecting();
	}

	/// Starts a new frame of clipped-text tracking; if the cursor was over clipped text, shows it whole
	/// as a tooltip.
	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Called before this frame draws anything, so any clipped text it returns was recorded on
		// an earlier frame.
		String clipped = ScreenDraw.beginFrame(mouseX, mouseY);
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		if (clipped != null) method_47415(class_2561.method_43470(clipped));
	}

	/// Draws every renderable child.
	protected void drawWidgets(class_332 graphics, int mouseX, int mouseY, float partial) {
		for (class_364 child : method_25396()) {
			if (child instanceof class_4068 renderable) renderable.method_25394(graphics, mouseX, mouseY, partial);
		}
	}

	protected void drawTitle(class_332 graphics, class_2561 title, int y) {
		graphics.method_51439(this.field_22793, title, contentLeft(), y, 0xFFD9A959, false);
	}

	/// Draws the shared scrollbar when a subclass's rows outgrow its slot, nothing otherwise.
	protected void drawScrollbar(class_332 graphics) {
		ScreenDraw.scrollbar(graphics, scrollbarX(), listTop(), listBottom() - listTop(),
				visibleRows(), rowCount(), scroll);
	}

	/// Handles a press on the scrollbar itself, starting a thumb drag. Call before row hit-testing.
	protected boolean beginScrollDrag(double mouseX, double mouseY) {
		// A miss returns false, so the press falls through to rows and widgets.
		if (!ScreenDraw.onScrollbar(mouseX, mouseY, scrollbarX(), listTop(),
				listBottom() - listTop(), visibleRows(), rowCount())) return false;
		draggingBar = true;
		// A press jumps the scroll to the cursor at once, before any drag.
		scroll = ScreenDraw.scrollFromDrag(mouseY, listTop(), listBottom() - listTop(), visibleRows(), rowCount());
		return true;
	}

	/// Index of the visible row under the cursor, or -1. Subclasses hit-test custom blocks with
	/// `ScreenDraw.isWithin` instead.
	protected int rowAt(double mouseX, double mouseY) {
		// Capped at rowCount so a short last page never hit-tests empty slots.
		int last = Math.min(rowCount(), scroll + visibleRows());
		for (int index = scroll; index < last; index++) {
			if (ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), rowY(index), contentWidth(), rowHeight())) return index;
		}
		return -1;
	}

	protected int rowY(int index) {
		// Offsets are relative to `scroll`, so rows above the scroll position get Y values above
		// listTop.
		return listTop() + (index - scroll) * rowHeight();
	}

	/// Queues lines for `drawQueuedTooltip` to draw in a panel-drawn tooltip.
	protected void queueTooltip(List<class_2561> lines) {
		this.pendingTooltip = lines;
	}

	protected void drawQueuedTooltip(class_332 graphics, int mouseX, int mouseY) {
		if (pendingTooltip != null && !pendingTooltip.isEmpty()) {
			ScreenDraw.tooltip(graphics, this.field_22793, pendingTooltip, mouseX, mouseY);
		}
		// Cleared on every draw, so a tooltip must be queued again each frame to stay visible.
		pendingTooltip = null;
	}

	/// Rows moved per wheel notch.
	protected int scrollStep() {
		return 1;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Only the sign of scrollY is used, so any wheel event moves exactly scrollStep rows.
		// Positive scrollY lowers `scroll`. The result stays within 0..maxScroll().
		scroll = Math.clamp(scroll - (int) Math.signum(scrollY) * scrollStep(), 0, maxScroll());
		return true;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// The scrollbar is tested before any widget, so it wins where the two overlap.
		if (beginScrollDrag(mouseX, mouseY)) return true;
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (draggingBar) {
			scroll = ScreenDraw.scrollFromDrag(mouseY, listTop(), listBottom() - listTop(), visibleRows(), rowCount());
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Any button release ends a thumb drag.
		draggingBar = false;
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
