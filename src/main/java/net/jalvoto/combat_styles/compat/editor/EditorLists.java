/*
 * Registers four named id lists with the skill tree editor: styles, equipment, affixes and weapon
 * categories. Each is keyed by a mod-namespaced id built from a short name. Each is handed over as
 * a supplier, so a list is built from the registries whenever the supplier is invoked, not once at
 * registration. The styles list merges style page ids with custom style ids into one sorted set.
 */
package net.jalvoto.combat_styles.compat.editor;

import java.util.Set;
import java.util.TreeSet;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.WeaponCategories;
import net.jalvoto.skill_tree_editor.api.SkillTreeEditorApi;

/**
 * The read-only id lists the skill tree editor offers as target pickers.
 */
public final class EditorLists {

    private static final String STYLES = "styles";

    private static final String EQUIPMENT = "equipment";

    private static final String AFFIXES = "affixes";

    private static final String WEAPON_CATEGORIES = "weapon_categories";

    private EditorLists() {
    }

    public static void register() {
        // Styles go through a helper because two registries must be merged and deduplicated,
        // unlike the single-source lists below.
        SkillTreeEditorApi.registerIdList(CombatStyles.id(STYLES), EditorLists::styles);
        SkillTreeEditorApi.registerIdList(CombatStyles.id(EQUIPMENT), () ->
                EquipmentRegistry.all().stream().map(EquipmentDefinition::id).toList());
        SkillTreeEditorApi.registerIdList(CombatStyles.id(AFFIXES), () ->
                AffixRegistry.all().stream().map(StyleAffix::serializedId).toList());
        SkillTreeEditorApi.registerIdList(CombatStyles.id(WEAPON_CATEGORIES), WeaponCategories::allNames);
    }

    /**
     * Every registered style page id and custom style id, sorted.
     */
    private static Set<String> styles() {
        // A TreeSet both sorts by natural string order and drops duplicates, so an id that is a
        // style page and also a custom style appears once.
        Set<String> ids = new TreeSet<>();
        StyleRegistry.distinct().stream().map(StylePage::styleId).forEach(ids::add);
        CustomStyles.all().stream().map(CustomStyle::id).forEach(ids::add);
        return ids;
    }
}
