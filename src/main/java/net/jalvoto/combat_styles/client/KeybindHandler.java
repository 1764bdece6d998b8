/*
 * Handles four client actions: two open screens and two send summon commands through
 * NetworkManager. Each action returns without effect unless field_1724 is set and field_1755 is
 * null. The focus action first picks an entity along field_1724's method_5828 direction and sends
 * that entity's method_5828 value. Recall sends -1 in that slot.
 */
package net.jalvoto.combat_styles.client;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.jalvoto.combat_styles.client.fabric.KeybindHandlerImpl;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.network.SummonCommandPayload;

public final class KeybindHandler {

    public static final String CATEGORY = "key.categories.combat_styles";
    public static final String OPEN_CUSTOMIZER = "key.combat_styles.open_customizer";
    public static final String OPEN_EQUIPMENT = "key.combat_styles.open_equipment";
    public static final String SUMMON_RECALL = "key.combat_styles.summon_recall";
    public static final String SUMMON_FOCUS = "key.combat_styles.summon_focus";

    private static final double FOCUS_RANGE = 48.0;
    private static final double PICK_INFLATE = 1.0;
    private static final float CURRENT_FRAME = 1.0F;

    private KeybindHandler() {}

    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void register() {
        KeybindHandlerImpl.register();
    }

    /** Creative-only panel of loot editors. */
    public static void openEquipment(class_310 client) {
        if (client.field_1724 == null || client.field_1755 != null) return;
        // This check also requires the field_7477 flag from method_31549. The loot panel then
        // opens with no parent and creative set to true.
        if (!client.field_1724.method_31549().field_7477) return;
        client.method_1507(new LootMenuScreen(null, true));
    }

    public static void openCustomizer(class_310 client) {
        if (client.field_1724 == null || client.field_1755 != null) return;
        client.method_1507(new CustomizerScreen(new CustomizerState(client.field_1724)));
    }

    public static void recallSummons(class_310 client) {
        if (client.field_1724 == null || client.field_1755 != null) return;
        // Recall has no target, so -1 fills the target slot.
        NetworkManager.sendSummonCommand(new SummonCommandPayload(
                SummonCommandPayload.Command.RECALL, -1));
    }

    public static void focusSummons(class_310 client) {
        if (client.field_1724 == null || client.field_1755 != null) return;
        class_1297 target = pickTarget(client);
        // Nothing is sent when no candidate lies along the view.
        if (target == null) return;
        NetworkManager.sendSummonCommand(new SummonCommandPayload(
                SummonCommandPayload.Command.FOCUS, target.method_5628()));
    }

    private static class_1297 pickTarget(class_310 client) {
        class_243 eye = client.field_1724.method_33571();
        // reach is the method_5828 vector scaled by FOCUS_RANGE (48), and end is the eye point
        // moved by reach.
        class_243 reach = client.field_1724.method_5828(CURRENT_FRAME).method_1021(FOCUS_RANGE);
        class_243 end = eye.method_1019(reach);
        // The search box is field_1724's box stretched along reach, then inflated by PICK_INFLATE,
        // so it spans the whole segment from eye to end.
        class_238 searchBox = client.field_1724.method_5829()
                .method_18804(reach)
                .method_1014(PICK_INFLATE);
        class_3966 hit = class_1675.method_18075(
                client.field_1724,
                eye,
                end,
                searchBox,
                candidate -> candidate instanceof class_1309 && candidate.method_5863() && !candidate.method_7325(),
                FOCUS_RANGE * FOCUS_RANGE);
        return hit == null ? null : hit.method_17782();
    }
}
