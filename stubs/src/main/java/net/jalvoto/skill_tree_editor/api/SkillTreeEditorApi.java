// Stand-in for the skill tree editor mod's SkillTreeEditorApi (its callers' view only); not that mod's code.
package net.jalvoto.skill_tree_editor.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.class_2960;

/** Id lists other mods offer the editor as pickers, read when the editor asks. */
public final class SkillTreeEditorApi {
    private static final Map<class_2960, Supplier<? extends Collection<String>>> ID_LISTS = new ConcurrentHashMap<>();

    private SkillTreeEditorApi() {}

    public static void registerIdList(class_2960 id, Supplier<? extends Collection<String>> ids) {
        ID_LISTS.put(id, ids);
    }

    public static List<String> idList(class_2960 id) {
        Supplier<? extends Collection<String>> ids = ID_LISTS.get(id);
        return ids == null ? List.of() : List.copyOf(ids.get());
    }
}
