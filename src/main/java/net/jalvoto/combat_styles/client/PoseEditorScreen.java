/*
 * Edits the main-hand pose, off-hand pose and per-bone tuning of one item, and previews the result
 * on a small draggable model. The six number boxes always show the selected bone: typing in any
 * box runs commitFields, which rebuilds that bone's offset from all six boxes, stores it in tuning
 * and refreshes the preview, while syncFields writes a bone's values into the boxes with the
 * syncing flag set so this does not echo back. Apply and Remove send a payload to the server only
 * when the screen was opened for a held stack, then hand the result to the Saved callback if one
 * was given. Both then return to the parent screen. layout must build the boxes before syncFields
 * or refreshPreview can run.
 */
package net.jalvoto.combat_styles.client;

import java.util.Optional;

import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.Pose;
import net.minecraft.class_1304;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.equipment.EquipmentPoses;
import net.jalvoto.combat_styles.equipment.PoseTuning;
import net.jalvoto.combat_styles.equipment.StackPose;
import net.jalvoto.combat_styles.network.ApplyPosePayload;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Tunes one item's pose: which pose renders for the main hand and off hand, and
 * how far each bone sits from it. Scoped to a single held stack when opened
 * through {@link #forHeldItem}; otherwise it only reports back through
 * {@link Saved}.
 */
public class PoseEditorScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 246;
    private static final int TITLE_Y = 10;
    private static final int POSE_Y = 26;
    private static final int ROW_HEIGHT = 16;
    private static final int TEXT_INSET = 4;

    private static final int GAP = 4;
    private static final int LABEL_WIDTH = 62;
    private static final int FIELD_WIDTH = 34;
    private static final int FIELD_HEIGHT = 12;

    private static final int BONE_ROW_Y = 78;
    private static final int BONE_ROW_HEIGHT = 18;

    private static final int PREVIEW_SIZE = 96;
    private static final int PREVIEW_GAP = 6;

    private static final int BUTTON_WIDTH = 60;

    /** Degrees of rotation per pixel dragged on the model preview. */
    private static final float DRAG_SENSITIVITY = 1.4F;

    /** Initial pitch, so the pose is seen in perspective rather than face-on. */
    private static final float DEFAULT_PITCH = 15.0F;
    private static final float MIN_PITCH = -45.0F;
    private static final float MAX_PITCH = 60.0F;

    private static final String KEY_TITLE = "screen.combat_styles.pose_editor";
    private static final String KEY_TITLE_STACK = "screen.combat_styles.pose_editor_stack";
    private static final String KEY_SCOPE_STACK = "screen.combat_styles.pose_scope_stack";
    private static final String KEY_SCOPE_EQUIPMENT = "screen.combat_styles.pose_scope_equipment";
    private static final String KEY_INHERITED = "screen.combat_styles.pose_inherited";
    private static final String KEY_MAIN = "screen.combat_styles.pose_main";
    private static final String KEY_OFF = "screen.combat_styles.pose_off_hand";
    private static final String KEY_BONE = "screen.combat_styles.pose_bone";
    private static final String KEY_ROTATION = "screen.combat_styles.pose_rotation";
    private static final String KEY_OFFSET = "screen.combat_styles.pose_offset";
    private static final String KEY_CLEAR = "screen.combat_styles.pose_clear";
    private static final String KEY_REMOVE = "screen.combat_styles.pose_remove";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_APPLY = "screen.combat_styles.apply";
    private static final String KEY_HINT = "screen.combat_styles.pose_hint";

    /** Receives the edited pose and tuning. */
    public interface Saved {
        void accept(Optional<String> pose, Optional<String> offHandPose, PoseTuning tuning);
    }

    /**
     * Null when the screen comes from forHeldItem, so apply and removePose check it before
     * calling.
     */
    private final Saved onSaved;
    /**
     * True only through forHeldItem. It decides whether apply and removePose send a payload, which
     * title and scope text are drawn, and whether inherited poses are looked up at all.
     */
    private final boolean perStack;
    private final AnimationPreview preview = new AnimationPreview();

    /**
     * Empty means the item has no pose of its own. The pickers store a blank pick as empty, never
     * as a blank string.
     */
    private Optional<String> pose;
    private Optional<String> offHandPose;

    private PoseTuning tuning;
    /**
     * The bone whose six values the boxes show. It is drawn highlighted only if it matches an
     * entry of PoseTuning.BONES.
     */
    private String selectedBone = "right_item";
    /**
     * Kept as the default by the public constructor. Only forHeldItem replaces it, and apply,
     * removePose and inheritedPose all read it.
     */
    private class_1304 slot = class_1304.field_6173;

    /**
     * Yaw grows without bound as the model is dragged, while pitch is clamped to
     * MIN_PITCH..MAX_PITCH.
     */
    private float modelYaw;
    private float modelPitch = DEFAULT_PITCH;
    /**
     * Set by a press inside the preview square and cleared by any button release.
     */
    private boolean draggingModel;

    private class_342 pitchBox;
    private class_342 yawBox;
    private class_342 rollBox;
    private class_342 xBox;
    private class_342 yBox;
    private class_342 zBox;

    /** Suppresses the change listener while {@link #syncFields} rewrites the boxes. */
    private boolean syncing;

    public PoseEditorScreen(class_437 parent,
                            Optional<String> pose, Optional<String> offHandPose,
                            PoseTuning tuning, Saved onSaved) {
        // This public path has perStack false, so edits reach only the callback and nothing is
        // sent over the network.
        this(parent, pose, offHandPose, tuning, onSaved, false);
    }

    private PoseEditorScreen(class_437 parent,
                             Optional<String> pose, Optional<String> offHandPose,
                             PoseTuning tuning, Saved onSaved, boolean perStack) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.pose = pose;
        this.offHandPose = offHandPose;
        this.tuning = tuning;
        this.onSaved = onSaved;
        this.perStack = perStack;
    }

    /** Edits the main-hand stack's pose. */
    public static PoseEditorScreen forHeldItem(class_437 parent) {
        return forHeldItem(parent, class_1304.field_6173);
    }

    /** Like {@link #forHeldItem}, for the stack in any equipment slot. */
    public static PoseEditorScreen forHeldItem(class_437 parent, class_1304 slot) {
        class_310 minecraft = class_310.method_1551();
        // With no player present the editor starts from StackPose.NONE instead of reading a slot.
        StackPose held = minecraft.field_1724 == null
                ? StackPose.NONE
                : EquipmentPoses.stackPoseOf(minecraft.field_1724.method_6118(slot));
        PoseEditorScreen screen = new PoseEditorScreen(parent, held.pose(), held.offHandPose(), held.tuning(), null, true);
        // Assigned after construction because the private constructor takes no slot.
        screen.slot = slot;
        return screen;
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    @Override protected int panelHeight() { return PANEL_HEIGHT; }
    @Override protected int rowCount() { return 0; }

    @Override
    protected void layout() {
        // Places the rotation row one bone row, a gap and a label row below the bone grid: 78 + 18
        // + 4 + 16 = 116 pixels below top. render repeats this sum and must stay in step with it.
        int fieldsY = top + BONE_ROW_Y + BONE_ROW_HEIGHT + GAP + ROW_HEIGHT;
        pitchBox = numberBox(fieldColumn(0), fieldsY);
        yawBox = numberBox(fieldColumn(1), fieldsY);
        rollBox = numberBox(fieldColumn(2), fieldsY);

        // The offset row follows: 116 + 12 + 4 + 16 - 4 = 144 pixels below top, matched again in
        // render.
        int offsetY = fieldsY + FIELD_HEIGHT + GAP + ROW_HEIGHT - 4;
        xBox = numberBox(fieldColumn(0), offsetY);
        yBox = numberBox(fieldColumn(1), offsetY);
        zBox = numberBox(fieldColumn(2), offsetY);

        // With the 18-high buttons, this gives top + 246 - 28 = top + 218. Clear sits at left + 10
        // and Remove at left + 74. Back sits at left + 196 and Apply at left + 260, so the last
        // button ends 10 pixels inside the panel.
        int buttonY = top + PANEL_HEIGHT - 18 - 10;
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLEAR), button -> {
            // Clears the tuning of every bone but keeps both pose choices. Syncing the boxes
            // afterwards shows the cleared values.
            tuning = PoseTuning.NONE;
            syncFields();
            refreshPreview();
        }).bounds(left + 10, buttonY, BUTTON_WIDTH, 18).build());

        method_37063(PanelButton.of(class_2561.method_43471(KEY_REMOVE),
                        button -> removePose())
                .bounds(left + 10 + BUTTON_WIDTH + GAP, buttonY, BUTTON_WIDTH, 18).build());

        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE),
                        button -> field_22787.method_1507(parent))
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH * 2 - GAP, buttonY, BUTTON_WIDTH, 18).build());
        method_37063(PanelButton.of(class_2561.method_43471(KEY_APPLY),
                        button -> apply())
                .bounds(left + PANEL_WIDTH - 10 - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, 18).build());

        // Must follow the box creation above, since syncFields writes into those boxes.
        syncFields();
        refreshPreview();
    }

    private int fieldColumn(int index) {
        // The three columns start 62, 100 and 138 pixels from the content's left edge: one field
        // width plus a gap apart.
        return contentLeft() + LABEL_WIDTH + index * (FIELD_WIDTH + GAP);
    }

    private class_342 numberBox(int x, int y) {
        class_342 box = new FieldBox(field_22793, x, y, FIELD_WIDTH, FIELD_HEIGHT,
                class_2561.method_43473());
        box.method_1880(8);
        // Every text change in any box commits all six boxes, not just the one edited.
        box.method_1863(text -> commitFields());
        method_37063(box);
        return box;
    }

    /** Writes the selected bone's six numbers into the boxes, without echoing back. */
    private void syncFields() {
        // Without this flag, setting the first box would fire commitFields while the other five
        // still held the previous bone's numbers, and those would be written into the newly
        // selected bone.
        syncing = true;
        PoseTuning.BoneOffset offset = tuning.boneOf(selectedBone);
        pitchBox.method_1852(StyleText.formatDecimal(offset.pitch()));
        yawBox.method_1852(StyleText.formatDecimal(offset.yaw()));
        rollBox.method_1852(StyleText.formatDecimal(offset.roll()));
        xBox.method_1852(StyleText.formatDecimal(offset.x()));
        yBox.method_1852(StyleText.formatDecimal(offset.y()));
        zBox.method_1852(StyleText.formatDecimal(offset.z()));
        syncing = false;
    }

    /** Reads every box back into the tuning for the selected bone, unparseable text keeping the current value. */
    private void commitFields() {
        if (syncing) {
            return;
        }
        // Each axis falls back on its own. If the pitch box holds "abc" while the others hold
        // numbers, pitch keeps its current value and the other five take the typed ones.
        PoseTuning.BoneOffset current = tuning.boneOf(selectedBone);
        PoseTuning.BoneOffset edited =
                new PoseTuning.BoneOffset(
                        parse(pitchBox, current.pitch()), parse(yawBox, current.yaw()), parse(rollBox, current.roll()),
                        parse(xBox, current.x()), parse(yBox, current.y()), parse(zBox, current.z()));
        // The result is reassigned to tuning, and the preview is rebuilt on every keystroke.
        tuning = tuning.withBone(selectedBone, edited);
        refreshPreview();
    }

    private static float parse(class_342 box, double fallback) {
        try {
            // The text is trimmed first. An empty box, a lone "-" or any other text Float cannot
            // parse returns the fallback.
            return Float.parseFloat(box.method_1882().trim());
        } catch (NumberFormatException ignored) {
            return (float) fallback;
        }
    }

    private void refreshPreview() {
        // Passes both the chosen pose and the current tuning, so a bone edit shows even when the
        // pose itself is unchanged.
        preview.select(previewedPose(), tuning);
        preview.play();
    }

    /** The pose the preview plays — the item's own, else the one it inherits, else the player's current one. */
    private String previewedPose() {
        // Checked in order: the item's own main pose, then the main pose inherited from equipment,
        // then the player's current base pose, then an empty string.
        if (pose.isPresent() && !pose.get().isBlank()) {
            return pose.get();
        }
        Optional<String> inherited = inheritedPose(true);
        if (inherited.isPresent() && !inherited.get().isBlank()) {
            return inherited.get();
        }
        // Without a player there is no current pose to fall back on.
        if (field_22787.field_1724 == null) {
            return "";
        }
        Pose current = PlayerAttackHelper.poseForPlayer(field_22787.field_1724);
        return current != null && current.base() != null && !current.base().isBlank() ? current.base() : "";
    }

    private void apply() {
        if (perStack) {
            // The payload carries the slot and the whole edited StackPose. The callback still runs
            // afterwards when one exists.
            NetworkManager.sendApplyPose(
                    new ApplyPosePayload(
                            slot, new StackPose(pose, offHandPose, tuning), false, false));
        }
        if (onSaved != null) {
            onSaved.accept(pose, offHandPose, tuning);
        }
        field_22787.method_1507(parent);
    }

    private void removePose() {
        if (perStack) {
            NetworkManager.sendApplyPose(
                    new ApplyPosePayload(
                            slot, StackPose.NONE, false, true));
        }
        // Cleared locally before the callback so it receives the emptied values, matching the
        // StackPose.NONE sent above.
        pose = Optional.empty();
        offHandPose = Optional.empty();
        tuning = PoseTuning.NONE;
        if (onSaved != null) {
            onSaved.accept(pose, offHandPose, tuning);
        }
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics);

        drawTitle(graphics,
                class_2561.method_43471(perStack ? KEY_TITLE_STACK : KEY_TITLE),
                top + TITLE_Y);

        class_2561 scope = class_2561.method_43471(
                perStack ? KEY_SCOPE_STACK : KEY_SCOPE_EQUIPMENT);
        graphics.method_51439(field_22793, scope,
                contentRight() - field_22793.method_27525(scope), top + TITLE_Y, -7107457, false);

        poseRow(graphics, mouseX, mouseY, KEY_MAIN, pose, top + POSE_Y, true);
        // The off-hand row sits at top + 26 + 16 + 2 = top + 44. method_25402 repeats this sum for
        // hit testing.
        poseRow(graphics, mouseX, mouseY, KEY_OFF, offHandPose, top + POSE_Y + ROW_HEIGHT + TEXT_INSET / 2, false);

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_BONE),
                contentLeft(), top + BONE_ROW_Y - 10, -7107457, false);
        // Bones fill a grid three wide. Index 4, for example, lands in column 4 % 3 = 1 and row 4
        // / 3 = 1, one BONE_ROW_HEIGHT below the first row. method_25402 uses the same arithmetic.
        for (int index = 0; index < PoseTuning.BONES.size(); index++) {
            String bone = PoseTuning.BONES.get(index);
            int x = boneX(index);
            int y = top + BONE_ROW_Y + (index / 3) * BONE_ROW_HEIGHT;
            boolean active = bone.equals(selectedBone);
            boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, boneWidth(), BONE_ROW_HEIGHT - TEXT_INSET);
            ScreenDraw.rowBackground(graphics, x, y, boneWidth(), BONE_ROW_HEIGHT - TEXT_INSET, index, hovered, active);
            class_2561 label = class_2561.method_43471(boneKey(bone));
            ScreenDraw.drawTrimmed(graphics, field_22793, label.getString(), x + TEXT_INSET, y + TEXT_INSET,
                    boneWidth() - TEXT_INSET * 2,
                    active ? -2512551 : (tuning.boneOf(bone).isEmpty() ? -7107457 : -1251103));
        }

        int fieldsY = top + BONE_ROW_Y + BONE_ROW_HEIGHT + GAP + ROW_HEIGHT;
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_ROTATION),
                contentLeft(), fieldsY + 2, -7107457, false);
        int offsetY = fieldsY + FIELD_HEIGHT + GAP + ROW_HEIGHT - 4;
        graphics.method_51439(field_22793, class_2561.method_43471(KEY_OFFSET),
                contentLeft(), offsetY + 2, -7107457, false);

        for (int index = 0; index < 3; index++) {
            // Frames each box 2 pixels wider on both sides and 1 pixel taller above and below.
            ScreenDraw.sunken(graphics, fieldColumn(index) - 2, fieldsY - 1, FIELD_WIDTH + 4, FIELD_HEIGHT + 2);
            ScreenDraw.sunken(graphics, fieldColumn(index) - 2, offsetY - 1, FIELD_WIDTH + 4, FIELD_HEIGHT + 2);
        }

        graphics.method_51439(field_22793, class_2561.method_43471(KEY_HINT),
                contentLeft(), offsetY + FIELD_HEIGHT + GAP + 2, -10725778, false);

        renderPreview(graphics);
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPreview(class_332 graphics) {
        // When the preview reports itself unavailable, neither the frame nor the model is drawn.
        if (!preview.isAvailable()) {
            return;
        }
        int x = previewX();
        int y = previewY();
        ScreenDraw.panel(graphics, x, y, PREVIEW_SIZE, PREVIEW_SIZE);
        // The model stands at the square's horizontal centre, with its base 6 pixels above the
        // bottom edge.
        PreviewRenderer.render(graphics,
                x + PREVIEW_SIZE / 2f, y + PREVIEW_SIZE - 6f, 44f, preview, modelYaw, modelPitch);
    }

    private int previewX() {
        return contentRight() - PREVIEW_SIZE;
    }

    private int previewY() {
        return top + BONE_ROW_Y - 6;
    }

    /** The pose this slot inherits from its equipment, used when the item carries none of its own. */
    private Optional<String> inheritedPose(boolean main) {
        // A screen not tied to a stack never shows inherited poses.
        if (!perStack || field_22787.field_1724 == null) {
            return Optional.empty();
        }
        StackPose equipment =
                EquipmentPoses.equipmentPoseOf(field_22787.field_1724.method_6118(slot));
        return main ? equipment.pose() : equipment.offHandPose();
    }

    private int poseRowWidth() {
        // Leaves room on the right for the preview square and its gap, so the rows and the bone
        // grid never run under it.
        return contentWidth() - PREVIEW_SIZE - PREVIEW_GAP;
    }

    /** One of the two pose-picker rows; an unset one inherits, and says so. */
    private void poseRow(class_332 graphics, int mouseX, int mouseY, String labelKey,
                         Optional<String> value, int y, boolean main) {
        boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, contentLeft(), y, poseRowWidth(), 14);
        ScreenDraw.rowBackground(graphics, contentLeft(), y, poseRowWidth(), 14, 0, hovered, false);

        graphics.method_51439(field_22793, class_2561.method_43471(labelKey),
                contentLeft() + TEXT_INSET, y + TEXT_INSET, -1251103, false);

        class_2561 shown;
        int colour;
        // A blank value counts as unset, the same rule previewedPose and the picker callbacks use.
        if (value.isPresent() && !value.get().isBlank()) {
            shown = PosePickerScreen.label(value.get());
            colour = -7107457;
        } else {
            Optional<String> inherited = inheritedPose(main);
            // With no inherited pose either, the picker's own "none" label is shown.
            shown = inherited.isPresent()
                    ? class_2561.method_43469(KEY_INHERITED,
                    new Object[]{PosePickerScreen.label(inherited.get()).getString()})
                    : PosePickerScreen.label(null);
            colour = -10725778;
        }
        // The text is right-aligned: its right edge sits TEXT_INSET pixels inside the row's end.
        graphics.method_51439(field_22793, shown, contentLeft() + poseRowWidth() - TEXT_INSET - field_22793.method_27525(shown),
                y + TEXT_INSET, colour, false);
    }

    private int boneWidth() {
        // Three bone widths plus two gaps of 4 fill the row width, short by at most 2 pixels from
        // integer division.
        return (poseRowWidth() - TEXT_INSET * 2) / 3;
    }

    private int boneX(int index) {
        return contentLeft() + (index % 3) * (boneWidth() + GAP);
    }

    private static String boneKey(String bone) {
        return KEY_BONE + "_" + bone;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The preview is tested first, so a press there starts a drag and is never passed on to
        // other widgets.
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, previewX(), previewY(), PREVIEW_SIZE, PREVIEW_SIZE)) {
            draggingModel = true;
            return true;
        }

        int mainY = top + POSE_Y;
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, contentLeft(), mainY, poseRowWidth(), 14)) {
            field_22787.method_1507(new PosePickerScreen(this, picked -> {
                // Only the main pose drives the preview, so only this pick refreshes it.
                pose = picked == null || picked.isBlank() ? Optional.empty() : Optional.of(picked);
                refreshPreview();
            }));
            return true;
        }
        int offY = mainY + ROW_HEIGHT + TEXT_INSET / 2;
        if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, contentLeft(), offY, poseRowWidth(), 14)) {
            field_22787.method_1507(new PosePickerScreen(this, picked -> {
                // No refresh is needed, because previewedPose never reads the off-hand pose.
                offHandPose = picked == null || picked.isBlank() ? Optional.empty() : Optional.of(picked);
            }));
            return true;
        }

        for (int index = 0; index < PoseTuning.BONES.size(); index++) {
            int x = boneX(index);
            int y = top + BONE_ROW_Y + (index / 3) * BONE_ROW_HEIGHT;
            if (ScreenDraw.isWithin((int) mouseX, (int) mouseY, x, y, boneWidth(), BONE_ROW_HEIGHT - TEXT_INSET)) {
                // Switching bones changes only which values the boxes show. The tuning is left
                // untouched.
                selectedBone = PoseTuning.BONES.get(index);
                syncFields();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingModel) {
            // A drag of 10 pixels right turns the model 14 degrees. Dragging 10 pixels down from a
            // pitch of 55 would reach 69, which the clamp holds at 60.
            modelYaw += (float) dragX * DRAG_SENSITIVITY;
            modelPitch = Math.clamp(modelPitch + (float) dragY * DRAG_SENSITIVITY, MIN_PITCH, MAX_PITCH);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends the drag, whichever button began it.
        draggingModel = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25393() {
        // Advances the preview animation once per screen tick.
        preview.tick();
    }

}
