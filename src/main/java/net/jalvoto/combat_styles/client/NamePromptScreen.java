package net.jalvoto.combat_styles.client;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Asks for one name and hands the trimmed text to the caller, which answers with
 * an error message to show, or with nothing. Errors arrive as text components
 * rather than keys, so they can carry values.
 */
public class NamePromptScreen extends PanelScreen {

	private static final int PANEL_WIDTH = 240;
	private static final int PANEL_HEIGHT = 96;
	private static final int TITLE_Y = 10;
	private static final int FIELD_Y = 28;
	private static final int FIELD_HEIGHT = 14;
	/** Where a rejection message sits, above the button row. */
	private static final int ERROR_Y = 48;
	private static final int BUTTON_WIDTH = 74;
	/** Longest name the box accepts. */
	private static final int NAME_MAX = 64;

	// The title comes from the caller.
	private static final String KEY_HINT = "screen.combat_styles.name_prompt_hint";
	private static final String KEY_CREATE = "screen.combat_styles.name_prompt_create";
	private static final String KEY_CANCEL = "gui.cancel";

	/** Judges the submitted name; a returned message is shown as the error. */
	private final Function<String, Optional<class_2561>> onSubmit;
	private class_342 nameBox;
	/** Stashed here so a rebuilt layout keeps what was already typed. */
	private String typed = "";
	private class_2561 error;

	public NamePromptScreen(class_437 parent, class_2561 title, Function<String, Optional<class_2561>> onSubmit) {
		super(title, parent);
		this.onSubmit = onSubmit;
	}

	@Override
	protected int panelWidth() {
		return PANEL_WIDTH;
	}

	@Override
	protected int panelHeight() {
		return PANEL_HEIGHT;
	}

	@Override
	protected void layout() {
		nameBox = new FieldBox(field_22793, contentLeft(), top + FIELD_Y, contentWidth(), FIELD_HEIGHT,
				class_2561.method_43471(KEY_HINT));
		nameBox.method_47404(class_2561.method_43471(KEY_HINT).method_27692(class_124.field_1063));
		nameBox.method_1880(NAME_MAX);
		// The saved text is restored before the change listener is attached, so a rebuild does not
		// clear an error that is still showing.
		nameBox.method_1852(typed);
		nameBox.method_1863(value -> {
			typed = value;
			// Any edit clears the last error.
			error = null;
		});
		method_37063(nameBox);
		// Focus starts in the box so typing goes there immediately.
		method_48265(nameBox);

		int buttonY = footerTop();
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CREATE),
						btn -> {
							submit();
						})
				.bounds(contentLeft(), buttonY, BUTTON_WIDTH, 18).build());
		method_37063(PanelButton.of(class_2561.method_43471(KEY_CANCEL),
						btn -> field_22787.method_1507(parent))
				.bounds(contentRight() - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());
	}

	private void submit() {
		// The caller gets the name without surrounding whitespace.
		error = onSubmit.apply(typed.trim()).orElse(null);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Enter submits, as the Create button does.
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			submit();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		drawPanel(graphics);
		drawTitle(graphics, field_22785, top + TITLE_Y);
		if (error != null)
			ScreenDraw.drawTrimmed(graphics, field_22793, error.getString(),
					contentLeft(), top + ERROR_Y, contentWidth(), -2520438);
		drawWidgets(graphics, mouseX, mouseY, partialTick);
	}
}
