package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Chooses one pose from the loaded animation catalogue. The first row clears
 * the choice.
 */
public class PosePickerScreen extends AnimationPickerScreen {

    /** A pose carries this prefix in its animation id, which is how one is told apart. */
    public static final String POSE_PREFIX = "pose_";

    /** The row that clears the field. */
    public static final String NONE = "";

    private static final String KEY_TITLE = "screen.combat_styles.pose_picker";
    private static final String KEY_SEARCH = "screen.combat_styles.search_poses";
    private static final String KEY_COUNT = "screen.combat_styles.pose_count";
    private static final String KEY_EMPTY = "screen.combat_styles.no_poses";
    private static final String KEY_NONE = "screen.combat_styles.pose_none";

    public PosePickerScreen(class_437 parent,
                            Consumer<String> onPick) {
        super(parent, onPick, class_2561.method_43471(KEY_TITLE));
    }

    /** Every pose in the loaded catalogue, the clearing row leading. */
    public static List<String> poses() {
        List<String> found = new ArrayList<>();
        // Kept first so the clearing row always sits at the top of the list.
        found.add(NONE);
        for (String animation : AnimationCatalogue.all()) {
            if (isPose(animation)) {
                found.add(animation);
            }
        }
        // An unmodifiable copy, rebuilt on every call so it follows the catalogue as loaded at
        // that moment.
        return List.copyOf(found);
    }

    /** Whether the animation is one a pose slot can use. */
    public static boolean isPose(String animation) {
        // Null and blank are rejected, so the clearing row never counts as a pose.
        if (animation == null || animation.isBlank()) {
            return false;
        }
        int colon = animation.indexOf(':');
        // Only the part after the first colon is tested. "ns:pose_swing" and "pose_swing" match;
        // "ns:other_pose" does not.
        String path = colon < 0 ? animation : animation.substring(colon + 1);
        return path.startsWith(POSE_PREFIX);
    }

    /** The pose's name as shown to a person. */
    public static class_2561 label(String pose) {
        if (pose == null || pose.isBlank()) {
            return class_2561.method_43471(KEY_NONE);
        }
        return class_2561.method_43470(
                StyleText.prettify(shortName(pose)));
    }

    @Override
    protected String rowText(String row) {
        return label(row).getString();
    }

    /** A pose's name without its {@code namespace:pose_} wrapper. */
    static String shortName(String pose) {
        int colon = pose.indexOf(':');
        String path = colon < 0 ? pose : pose.substring(colon + 1);
        // "ns:pose_swing" becomes "swing". A path without the prefix is returned whole.
        return path.startsWith(POSE_PREFIX) ? path.substring(POSE_PREFIX.length()) : path;
    }

    @Override
    protected List<String> choices() {
        return poses();
    }

    @Override
    protected class_2561 searchHint() {
        return class_2561.method_43471(KEY_SEARCH);
    }

    @Override
    protected class_2561 headerNote() {
        // Both counts include the clearing row.
        return class_2561.method_43469(KEY_COUNT, new Object[]{visible().size(), poses().size()});
    }

    @Override
    protected class_2561 emptyLabel() {
        return class_2561.method_43471(KEY_EMPTY);
    }

}
