/*
 * Full-panel form that builds a CustomAttack from a name, an animation id and five cycle rows
 * (hitbox, category, rarity, sound, style-page flag), hands it to onCreated and returns to the
 * parent screen. When given an existing entry, the constructor copies its fields, including
 * damage, angle, range and other values the form has no input for, so a save keeps them. Trail
 * particles and declared slashes are merged into one extraSlashes list for editing. On save that
 * list is split again: immediate particle slashes become the Better Combat trail and the rest stay
 * slashes. The rows are drawn by method_25394 and hit-tested by method_25402 at ROW_HEIGHT steps,
 * so both must keep the same row order.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.bettercombat.api.fx.ParticlePlacement;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.CustomAttack;
import net.jalvoto.combat_styles.style.DeclaredAttack;
import net.jalvoto.combat_styles.style.SlashAnchor;
import net.jalvoto.combat_styles.style.SlashMode;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * Builder for a {@link CustomAttack} entry, used both for new attacks and
 * for editing existing ones.
 */
public class AttackBuilderScreen extends PanelScreen {

    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 218;
    private static final int PADDING = 10;
    /**
     * Offset from the panel top to the first cycle row; the section header is drawn 10 px above
     * it.
     */
    private static final int HEADER = 70;
    /**
     * Space kept below the list for the notice line and buttons; listBottom works out to top + 218
     * - 40 - 6 = top + 172.
     */
    private static final int FOOTER = 40;
    /**
     * With the list spanning 172 - 70 = 102 px, visibleRows gives 102 / 18 = 5, which matches the
     * five rows drawn.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int BOX_HEIGHT = 14;
    private static final int BUTTON_WIDTH = 74;
    private static final int NAME_MAX = 48;
    private static final int LABEL_WIDTH = 54;
    private static final int PICK_WIDTH = 44;

    /**
     * Translation keys for the titles, labels, buttons and notices; KEY_SHAPE heads the cycle-row
     * section.
     */
    private static final String KEY_TITLE = "screen.combat_styles.attack_builder";
    private static final String KEY_SHAPE = "screen.combat_styles.section_identity";
    private static final String KEY_TITLE_EDIT = "screen.combat_styles.attack_editor_title";
    private static final String KEY_HINT = "screen.combat_styles.attack_builder_hint";
    private static final String KEY_NAME = "screen.combat_styles.builder_name";
    private static final String KEY_ANIMATION = "screen.combat_styles.builder_animation";
    private static final String KEY_PICK = "screen.combat_styles.builder_pick";
    private static final String KEY_HITBOX = "tooltip.combat_styles.hitbox";
    private static final String KEY_CATEGORY = "tooltip.combat_styles.category";
    private static final String KEY_RARITY = "screen.combat_styles.field_rarity";
    private static final String KEY_SOUND = "tooltip.combat_styles.sound";
    private static final String KEY_STYLE_PAGE = "screen.combat_styles.field_style_page";
    private static final String KEY_STYLE_PAGE_HINT = "hint.combat_styles.style_page";
    private static final String KEY_NATURAL = "screen.combat_styles.style_page_natural";
    private static final String KEY_NOT_NATURAL = "screen.combat_styles.style_page_hidden";
    private static final String KEY_SOUND_NONE = "screen.combat_styles.builder_sound_none";
    private static final String KEY_SAVE = "screen.combat_styles.builder_save";
    private static final String KEY_UPDATE = "screen.combat_styles.builder_update";
    private static final String KEY_CLOSE = "gui.back";
    private static final String KEY_INVALID = "screen.combat_styles.builder_invalid";
    private static final String KEY_SLASHES_BUTTON = "screen.combat_styles.slashes_button";

    /** Placeholder animation for a draft whose real animation is still blank. */
    private static final String DRAFT_ANIMATION = "minecraft:none";

    /**
     * The hitbox field indexes this array and the first row cycles through it; an unknown id from
     * an existing entry falls back to index 0.
     */
    private static final String[] HITBOXES = {"horizontal_plane", "vertical_plane", "forward_box"};
    /**
     * Compared in method_25404 so Enter saves when neither text box has focus.
     */
    private static final int KEY_ENTER = 257;

    /**
     * Receives the built attack on each successful save.
     */
    private final Consumer<CustomAttack> onCreated;
    /**
     * Mutable copy of the known category names, because the category picker may append a new one;
     * category indexes into it.
     */
    private final List<String> categories;
    private final Scrollbar scrollbar = new Scrollbar(0x20FFFFFF, 0xFF8FB3D9);
    private class_342 nameBox;
    private class_342 animationBox;
    /**
     * Mirrors of the text box contents; layout seeds each new box from these, so typed values
     * survive a rebuild.
     */
    private String nameText = "";
    private String animationText = "";
    /**
     * Index into HITBOXES; rarity below is a StyleRarity ordinal and category an index into
     * categories.
     */
    private int hitbox;
    private int rarity = StyleRarity.COMMON.ordinal();
    private int category;
    /** Non-null while editing; a save then keeps this entry's id instead of deriving a new one. */
    private final CustomAttack editing;
    /**
     * Created hidden in layout; typed characters reach it only while editingRow is 0 or more.
     */
    private class_342 valueBox;
    private int editingRow = -1;
    /**
     * Trail particles and slashes held together while editing; save splits them by delay and mode.
     */
    private final List<SlashPlacement> extraSlashes = new ArrayList<>();

    /** Carried-over fields the form has no input for, so editing preserves them across a save. */
    private double baseDamage = 1.0;
    private double baseAngle = 90.0;
    private double baseUpswing = 0.5;
    private float baseRange = 1.0F;
    private float baseMovement = 1.0F;
    private String swingSound = "";
    // Whether this attack is offered on the style page; defaults on.
    private boolean natural = true;

    /**
     * Shown in the notice line in place of the hint; every mouse click clears it.
     */
    private String error;

    public AttackBuilderScreen(class_437 parent, String defaultCategory,
        Consumer<CustomAttack> onCreated) {
        // Blank builder: no entry to edit, so save derives a fresh id from the name.
        this(parent, defaultCategory, onCreated, null);
    }

    public AttackBuilderScreen(class_437 parent, String defaultCategory,
        Consumer<CustomAttack> onCreated, CustomAttack existing) {
        super(class_2561.method_43471(KEY_TITLE), parent);
        this.onCreated = onCreated;
        this.editing = existing;
        this.categories = new ArrayList<>(WeaponCategories.allNames());
        // A null or unknown default category selects index 0, because indexOf yields -1 and
        // Math.max clamps it.
        this.category = defaultCategory == null ? 0
            : Math.max(0, categories.indexOf(defaultCategory));
        if (existing != null) {
            DeclaredAttack source = existing.attack();
            // Display name rebuilt from the id: the text after the first colon, prettified, e.g.
            // combat_styles:heavy_cleave becomes Heavy cleave.
            this.nameText = AttackBuilderScreen.prettify(
                existing.id().contains(":") ? existing.id().substring(existing.id().indexOf(':') + 1)
                    : existing.id());
            this.animationText = source.animation();
            this.hitbox = Math.max(0, AttackBuilderScreen.indexOf(HITBOXES, source.hitbox()));
            this.rarity = existing.rarityOrDefault().ordinal();
            // An absent style-page flag counts as shown, matching the default of natural.
            this.natural = existing.stylePage().orElse(Boolean.TRUE);
            this.category = Math.max(0, categories.indexOf(existing.categoryOrDefault()));
            this.baseDamage = source.damageMultiplier();
            this.baseAngle = source.angle();
            this.baseUpswing = source.upswing();
            this.baseRange = source.rangeMultiplier();
            this.baseMovement = source.movementSpeedMultiplier();
            this.swingSound = source.swingSound().orElse("");
            // Each trail particle becomes a PARTICLE slash with delay 0 and a WEAPON anchor, which
            // is exactly what trailOf selects, so on save it goes back into the trail.
            source.trail().ifPresent(list -> {
                for (ParticlePlacement placement : list) {
                    this.extraSlashes.add(new SlashPlacement(placement.particle_type(),
                        placement.x_addition(), placement.y_addition(), placement.z_addition(),
                        placement.local_yaw(), placement.pitch_addition(), placement.roll_set(), 0,
                        SlashMode.PARTICLE, Optional.empty(), SlashAnchor.WEAPON));
                }
            });
            // Declared slashes follow the converted trail entries in the list.
            this.extraSlashes.addAll(source.slashes());
        }
    }

    /**
     * Linear search that returns 0, the first entry, when the needle is absent or null, since
     * equals(null) is false.
     */
    private static int indexOf(String[] values, String needle) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(needle)) {
                return i;
            }
        }
        return 0;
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
        // The name box spans the width after the label; the animation box below stops PICK_WIDTH +
        // 4 px short to leave room for the pick button on the same row.
        this.nameBox = new FieldBox(this.field_22793, this.left + PADDING + LABEL_WIDTH, this.top + 24,
            PANEL_WIDTH - PADDING * 2 - LABEL_WIDTH, BOX_HEIGHT,
            class_2561.method_43471(KEY_NAME));
        this.nameBox.method_1880(NAME_MAX);
        this.nameBox.method_47404(class_2561.method_43471(KEY_NAME).method_27692(class_124.field_1063));
        this.nameBox.method_1852(nameText);
        // Keeps nameText in step with every edit, so save reads the current text.
        this.nameBox.method_1863(value -> this.nameText = value);
        method_37063(nameBox);

        this.animationBox = new FieldBox(this.field_22793, this.left + PADDING + LABEL_WIDTH, this.top + 42,
            PANEL_WIDTH - PADDING * 2 - LABEL_WIDTH - AttackBuilderScreen.PICK_WIDTH - 4, BOX_HEIGHT,
            class_2561.method_43471(KEY_ANIMATION));
        this.animationBox.method_1880(96);
        this.animationBox.method_47404(
            class_2561.method_43471(KEY_ANIMATION).method_27692(class_124.field_1063));
        this.animationBox.method_1852(animationText);
        this.animationBox.method_1863(value -> this.animationText = value);
        method_37063(animationBox);
        // The value box gets mouse clicks in method_25402 only when method_1885 is true, and
        // characters only while editingRow is 0 or more.
        this.valueBox = new FieldBox(this.field_22793, this.left + PADDING, this.top + 24, 60, 12, class_2561.method_43473());
        this.valueBox.method_1880(12);
        this.valueBox.method_1862(false);
        method_37063(this.valueBox);

        method_37063(PanelButton.of(class_2561.method_43471(KEY_PICK),
                button -> field_22787.method_1507(new AnimationPickerScreen(this,
                    picked -> {
                        // Writes the pick into both the mirror and the box, so save and the
                        // visible text agree.
                        animationText = picked;
                        animationBox.method_1852(picked);
                    })))
            .bounds(left + PANEL_WIDTH - PADDING - AttackBuilderScreen.PICK_WIDTH, top + 42, AttackBuilderScreen.PICK_WIDTH, BOX_HEIGHT)
            .build());

        // Buttons sit 6 px above the panel bottom: top + 218 - 18 - 6 = top + 194.
        int buttonY = top + PANEL_HEIGHT - ROW_HEIGHT - 6;
        method_37063(PanelButton
            .of(slashesLabel(),
                button -> field_22787.method_1507(new SlashListScreen(this,
                    draftPage(), extraSlashes,
                    applied -> {
                        // The slash list screen returns the whole edited list, which replaces
                        // extraSlashes rather than merging into it.
                        extraSlashes.clear();
                        extraSlashes.addAll(applied);
                    })))
            .bounds(left + PADDING, buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
        // Back returns to the parent without calling onCreated, so unsaved changes are dropped.
        method_37063(PanelButton.of(class_2561.method_43471(KEY_CLOSE), button -> field_22787.method_1507(parent))
            .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH * 2 - 6, buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
        method_37063(PanelButton
            .of(class_2561.method_43471(editing == null ? KEY_SAVE : KEY_UPDATE),
                button -> save())
            .bounds(left + PANEL_WIDTH - PADDING - BUTTON_WIDTH, buttonY, BUTTON_WIDTH, ROW_HEIGHT).build());
    }

    private Optional<String> soundOf() {
        // A null or blank sound is stored as empty rather than as an empty string.
        return swingSound == null || swingSound.isBlank() ? Optional.empty() : Optional.of(swingSound);
    }

    /**
     * Pick the attack's category from a filterable list that can also create a new one.
     */
    private void openCategoryPicker() {
        this.field_22787.method_1507(new ChoicePickerScreen(this,
            class_2561.method_43471(KEY_CATEGORY), categories,
            categories.isEmpty() ? null : categories.get(category), picked -> {
                // The pick is normalized first; if that yields nothing, the current category
                // stays.
                Optional<String> chosen = WeaponCategories.normalize(picked);
                if (chosen.isEmpty()) {
                    return;
                }
                if (!categories.contains(chosen.get())) {
                    // A new name is appended so the index lookup below finds it.
                    categories.add(chosen.get());
                }
                category = categories.indexOf(chosen.get());
            }).creatingNew(WeaponCategories::normalize));
    }

    private String soundLabel() {
        // A blank sound shows the none label; any other goes through StyleText.soundName.
        return swingSound == null || swingSound.isBlank()
            ? class_2561.method_43471(KEY_SOUND_NONE).getString()
            : StyleText.soundName(swingSound);
    }

    /**
     * The unsaved attack as a preview entry, carrying the draft's
     * animation and sound for the slash and sound pickers.
     */
    private StylePage draftPage() {
        DeclaredAttack draft = new DeclaredAttack(
            animationText.isBlank() ? DRAFT_ANIMATION : animationText, HITBOXES[hitbox],
            baseDamage, baseAngle, baseUpswing, baseRange, baseMovement, soundOf(), Optional.empty());
        return new StylePage("", categories.isEmpty() ? ""
            : categories.get(category), 0, draft.toAttack(), null, StyleRarity.values()[rarity]);
    }

    private class_2561 slashesLabel() {
        return class_2561.method_43469(KEY_SLASHES_BUTTON, extraSlashes.size());
    }

    /** Derives a stable id from the display name, one entry per name. */
    private String idFor(String name) {
        // Runs of characters outside a-z and 0-9 collapse to one underscore, then leading and
        // trailing underscores go, e.g. "  Heavy Cleave! " gives heavy_cleave_ and then
        // combat_styles:heavy_cleave. A name with no letters or digits yields an empty id, which
        // save rejects.
        String slug = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        slug = slug.replaceAll("^_+", "").replaceAll("_+$", "");
        return slug.isBlank() ? "" : "combat_styles:" + slug;
    }

    private void save() {
        // Editing keeps the entry's id, so a rename never leaves the original behind as a duplicate.
        String id = editing != null ? editing.id() : idFor(nameText);
        String animation = animationText.trim();
        // The animation must contain a colon: "slash" fails while "mod:slash" passes. On failure
        // the screen stays open and shows the invalid message.
        if (id.isBlank() || animation.isBlank() || !animation.contains(":")) {
            this.error = class_2561.method_43471(KEY_INVALID).getString();
            return;
        }

        // trailOf and delayedSlashes use complementary tests, so each entry of extraSlashes lands
        // in exactly one of them.
        DeclaredAttack attack = new DeclaredAttack(animation, HITBOXES[hitbox], baseDamage,
            baseAngle, baseUpswing, baseRange, baseMovement, soundOf(), trailOf(), delayedSlashes());

        // Cost override and name key carry over from the edited entry and are empty for new ones;
        // the style-page flag is stored only when false, since absent already means shown.
        CustomAttack created = new CustomAttack(id, attack,
            categories.isEmpty() ? Optional.empty() : Optional.of(categories.get(category)),
            Optional.of(StyleRarity.values()[rarity]),
            editing == null ? Optional.empty() : editing.costOverride(),
            editing == null ? Optional.empty() : editing.nameKey(),
            natural ? Optional.empty() : Optional.of(Boolean.FALSE));
        // The callback runs before the screen returns to the parent.
        this.onCreated.accept(created);
        this.field_22787.method_1507(this.parent);
    }

    /** Slashes that are delayed or not plain particles - immediate particle slashes belong in the trail. */
    private List<SlashPlacement> delayedSlashes() {
        // Keeps exactly the entries trailOf skips: a delay above zero or a mode other than
        // PARTICLE.
        return extraSlashes.stream().filter(slash -> slash.delayTicks() > 0 || slash.mode() != SlashMode.PARTICLE).toList();
    }

    /**
     * Immediate particle slashes as a Better Combat trail, empty when there are none.
     */
    private Optional<List<ParticlePlacement>> trailOf() {
        List<ParticlePlacement> placements = new ArrayList<>();
        for (SlashPlacement slash : extraSlashes) {
            if (slash.delayTicks() <= 0 && slash.mode() == SlashMode.PARTICLE) {
                placements.add(slash.toBetterCombat(SlashPlacement.FALLBACK));
            }
        }
        // List.copyOf makes the returned trail unmodifiable; no qualifying slash gives an empty
        // Optional, not an empty list.
        return placements.isEmpty() ? Optional.empty() : Optional.of(List.copyOf(placements));
    }

    @Override
    protected int listTop() {
        return top + HEADER;
    }

    @Override
    protected int listBottom() {
        return top + PANEL_HEIGHT - FOOTER - 6;
    }

    @Override
    protected int visibleRows() {
        // Never below 1, even if the band were shorter than one row.
        return Math.max(1, (listBottom() - listTop()) / ROW_HEIGHT);
    }

    @Override
    protected int maxScroll() {
        // With 0 here the wheel handler clamps scroll to 0.
        return 0; // every section row is always present
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the dimmer and panel, the labels, then the rows between method_44379 and
        // method_44380 so they clip to the list band, and the widgets last so they sit on top.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, -1006172666);
        ScreenDraw.panel(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);
        graphics.method_51439(this.field_22793, class_2561.method_43471(editing == null ? KEY_TITLE : KEY_TITLE_EDIT),
            left + PADDING, top + PADDING, 0xFFD9A959, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_NAME), left + PADDING, top + 27, 0xFF938C7F, false);
        graphics.method_51439(this.field_22793, class_2561.method_43471(KEY_ANIMATION), left + PADDING, top + 45, 0xFF938C7F, false);
        ScreenDraw.sectionHeader(graphics, this.field_22793, class_2561.method_43471(KEY_SHAPE),
            left + PADDING, top + HEADER - 10, PANEL_WIDTH - PADDING * 2);
        int x = left + PADDING;
        int listWidth = PANEL_WIDTH - PADDING * 2;
        ScreenDraw.sunken(graphics, x - 2, listTop() - 2, listWidth + 2, listBottom() - listTop() + 4);
        graphics.method_44379(x - 2, listTop() - 2, x + listWidth, listBottom() + 2);
        // Each cycleRow returns the y for the next row; this order must match the hit tests in
        // method_25402.
        int y = listTop() - scroll;
        y = cycleRow(graphics, KEY_HITBOX, prettify(HITBOXES[hitbox]), x, y, listWidth, mouseX, mouseY);
        y = cycleRow(graphics, KEY_CATEGORY,
            categories.isEmpty() ? "-" : prettify(categories.get(category)), x, y, listWidth, mouseX, mouseY);
        y = cycleRow(graphics, KEY_RARITY, class_2561.method_43471(StyleRarity.values()[rarity].translationKey()).getString(),
            x, y, listWidth, mouseX, mouseY);
        y = cycleRow(graphics, KEY_SOUND, soundLabel(), x, y, listWidth, mouseX, mouseY);
        // Hover is tested before the style-page row is drawn, while y still points at it, so the
        // notice can switch to that row's hint.
        boolean pageHovered = ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth, ROW_HEIGHT);
        y = cycleRow(graphics, KEY_STYLE_PAGE,
            class_2561.method_43471(natural ? KEY_NATURAL : KEY_NOT_NATURAL).getString(), x,
            y, listWidth, mouseX, mouseY);
        graphics.method_44380();
        int noticeY = top + PANEL_HEIGHT - FOOTER + 2;
        // An error message takes precedence over both hints and is drawn in a reddish colour.
        class_2561 notice = error != null ? class_2561.method_43470(error)
            : class_2561.method_43471(pageHovered ? KEY_STYLE_PAGE_HINT : KEY_HINT);
        graphics.method_51439(this.field_22793, notice, x, noticeY,
            error == null ? 0xFF5C566E : 0xFFD98A8A, false);
        drawWidgets(graphics, mouseX, mouseY, partialTick);
    }

    private int cycleRow(class_332 graphics, String labelKey, String value, int x, int y,
        int listWidth, int mouseX, int mouseY) {
        // Returns whatever y valueRow reports, which the caller uses for the next row.
        return ScreenDraw.valueRow(graphics, this.field_22793,
            class_2561.method_43471(labelKey), class_2561.method_43470(value),
            x, y, listWidth, ROW_HEIGHT, mouseX, mouseY);
    }

    private static String prettify(String raw) {
        // Underscores become spaces and only the first letter is upper-cased, e.g.
        // horizontal_plane gives Horizontal plane; an empty string comes back unchanged.
        String spaced = raw.replace('_', ' ');
        return spaced.isEmpty() ? spaced
            : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any click dismisses a shown error.
        this.error = null;
        // The text boxes get the click first, then the scrollbar; clicks outside the list band go
        // to super.
        if (this.valueBox.method_1885() && this.valueBox.method_25402(mouseX, mouseY, button)) {
            method_25395(this.valueBox);
            return true;
        }
        if (this.nameBox.method_25402(mouseX, mouseY, button)) {
            method_25395(this.nameBox);
            return true;
        }
        if (this.animationBox.method_25402(mouseX, mouseY, button)) {
            method_25395(this.animationBox);
            return true;
        }
        if (this.scrollbar.isOverTrack(mouseX, mouseY)) {
            scroll = this.scrollbar.beginDrag(mouseX, mouseY, scroll);
            return true;
        }
        if (mouseY < listTop() || mouseY >= listBottom()) {
            return super.method_25402(mouseX, mouseY, button);
        }
        int x = left + PADDING;
        int listWidth = PANEL_WIDTH - PADDING * 2;
        int y = listTop() - scroll;
        if (ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth, ROW_HEIGHT)) {
            // Wraps around, e.g. index 2 goes back to 0.
            hitbox = (hitbox + 1) % HITBOXES.length;
            return true;
        }
        y += ROW_HEIGHT;
        if (ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth, ROW_HEIGHT)) {
            // The second row opens the category picker instead of cycling.
            openCategoryPicker();
            return true;
        }
        y += ROW_HEIGHT;
        if (ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth, ROW_HEIGHT)) {
            // Wraps past the last rarity back to the first.
            rarity = (rarity + 1) % StyleRarity.values().length;
            return true;
        }
        y += ROW_HEIGHT;
        if (ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth, ROW_HEIGHT)) {
            // The picker gets a draft page so it can preview with the current animation; the
            // picked sound is assigned as is.
            field_22787.method_1507(new SoundPickerScreen(this, draftPage(), swingSound,
                picked -> swingSound = picked));
            return true;
        }
        y += ROW_HEIGHT;
        if (ScreenDraw.isWithin(mouseX, mouseY, x, y, listWidth, ROW_HEIGHT)) {
            natural = !natural;
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only moves scroll while a drag started in method_25402 is in progress.
        if (this.scrollbar.isDragging()) {
            scroll = this.scrollbar.drag(mouseY, scroll);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        this.scrollbar.endDrag();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves one row (18 px), clamped to 0..maxScroll; with maxScroll 0 the
        // result is always 0.
        scroll = Math.clamp(scroll - (int) (scrollY * ROW_HEIGHT), 0,
            maxScroll());
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key 256 (Escape) returns to the parent without saving.
        if (keyCode == 256) {
            this.field_22787.method_1507(this.parent);
            return true;
        }
        // Enter saves only when neither text box reports method_25370, so Enter inside a box is
        // left to the box.
        if (keyCode == KEY_ENTER && !this.nameBox.method_25370()
            && !this.animationBox.method_25370()) {
            save();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        // Characters go to the value box only while a row is being edited.
        if (this.editingRow >= 0) {
            return this.valueBox.method_25400(character, modifiers);
        }
        return super.method_25400(character, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
