package net.jalvoto.combat_styles.compat;

import dev.architectury.platform.Platform;

import net.jalvoto.combat_styles.compat.editor.EditorLists;

/**
 * The optional bridge to Skill Tree Editor. The editor classes are only touched once the editor
 * is known to be present.
 */
public final class SkillTreeEditorCompat {

    public static final String MOD_ID = "skill_tree_editor";

    private SkillTreeEditorCompat() {
    }

    /** Register the editor's lists once it is known to be present. No-op otherwise. */
    public static void init() {
        // This asks the platform directly instead of caching the answer, because the check is only
        // needed here.
        if (Platform.isModLoaded(MOD_ID)) {
            EditorLists.register();
        }
    }
}
