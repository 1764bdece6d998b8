package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.loot.DropPool;
import net.jalvoto.combat_styles.loot.DropPools;
import net.jalvoto.combat_styles.loot.EquipmentDrops;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleText;

/** The drop-pool manager: one row per rarity tier, followed by the custom pools. */
public class DropPoolListScreen extends DefinitionListScreen<DropPool> {

	private static final String KEY_TITLE = "screen.combat_styles.drop_pool_list";

	private static final String KEY_SUMMARY = "screen.combat_styles.drop_pool_summary";

	private static final String KEY_EDITOR = "screen.combat_styles.drop_pool_editor";

	private static final double PERCENT = 100.0D;

	public DropPoolListScreen(class_437 parent, boolean creative) {
		// The sample is created once here, so every new pool opened from this screen starts from
		// that same object.
		super(class_2561.method_43471(KEY_TITLE), parent, creative,
				DropPools.DEFINITIONS, "@drop_pool",
				EditConfigPayload.Kind.DROP_POOL, EditConfigPayload.Kind.DROP_POOL_CLEAR,
				DropPools.newPool(), class_2561.method_43471(KEY_EDITOR));
	}

	@Override
	protected List<Named<DropPool>> entries() {
		List<Named<DropPool>> entries = new ArrayList<>();
		// Every rarity gets a row, in the order of StyleRarity.values(), whether or not a
		// definition exists for it.
		for (StyleRarity rarity : StyleRarity.values()) {
			entries.add(new Named<>(DropPools.idFor(rarity), DropPools.stored(rarity)));
		}
		// Only definitions that replace nothing show up here — overriding a tier is the
		// tier's own row, not an entry beside it.
		for (Map.Entry<String, DropPool> custom : DropPools.DEFINITIONS.view().entrySet()) {
			if (!DropPools.isBuiltIn(custom.getKey())) {
				entries.add(new Named<>(custom.getKey(), custom.getValue()));
			}
		}
		return entries;
	}

	// The equipment tagged for this pool is merged in for editing, and the default
	// tagged entries are stripped again before saving.
	@Override
	protected DropPool forEditing(String id, DropPool value) {
		// The tag key comes from the id in the same way in beforeSave, so both sides look at the
		// same tagged equipment.
		return DropPools.withTagged(value, EquipmentDrops.tagged(DropPools.tagKey(id)));
	}

	@Override
	protected DropPool beforeSave(String id, DropPool value) {
		return DropPools.withoutDefaultTagged(value, EquipmentDrops.tagged(DropPools.tagKey(id)));
	}

	@Override
	protected String describe(DropPool value) {
		// The chance is a fraction shown as a percent: 0.25 becomes 25 before formatting. The
		// second argument is the entry count.
		return class_2561.method_43469(KEY_SUMMARY,
				new Object[]{StyleText.formatDecimal(value.chance() * PERCENT), value.entries().size()}).getString();
	}

	@Override
	protected int tint(DropPool value) {
		return -7359527;
	}
}
