package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.network.EditConfigPayload;

/**
 * Management screen for a named definition table, built from the layer it reads, the two
 * config edits it sends, and the sample it opens for a new entry.
 *
 * <p>New entries open the name prompt first, then go straight into the graph builder
 * with the supplied {@link #sample}.
 */
public abstract class DefinitionListScreen<T> extends ContentListScreen<DefinitionListScreen.Named<T>> {

	/** Separates namespace and path; an id without it gets the mod's namespace. */
	private static final String NAMESPACE_SEPARATOR = ":";

	private static final String KEY_NEEDS_ID = "screen.combat_styles.definition_needs_id";

	private static final String KEY_BAD_ID = "screen.combat_styles.affix_bad_id";

	private static final String KEY_EXISTS = "screen.combat_styles.definition_exists";

	private static final String KEY_SAVE_FAILED = "screen.combat_styles.affix_save_failed";

	private static final String KEY_NEW_TITLE = "screen.combat_styles.definition_new";

	private final DefinitionLayer<T> layer;

	private final String schemaRoot;

	private final EditConfigPayload.Kind saveKind;

	private final EditConfigPayload.Kind clearKind;

	private final T sample;

	private final class_2561 editorTitle;

	protected DefinitionListScreen(class_2561 title, class_437 parent, boolean creative,
	                               DefinitionLayer<T> layer, String schemaRoot,
	                               EditConfigPayload.Kind saveKind, EditConfigPayload.Kind clearKind,
	                               T sample, class_2561 editorTitle) {
		super(title, parent, creative);
		this.editorTitle = editorTitle;
		this.layer = layer;
		this.schemaRoot = schemaRoot;
		this.saveKind = saveKind;
		this.clearKind = clearKind;
		this.sample = sample;
	}

	/** The subtitle shown under an entry's id. */
	protected abstract String describe(T value);

	protected abstract int tint(T value);

	/** Runs after any local change. */
	protected void afterChange() {
	}

	/** Prepares a value before the builder opens. */
	protected T forEditing(String id, T value) {
		return value;
	}

	/** Applied after the builder closes and before the document is written. */
	protected T beforeSave(String id, T value) {
		return value;
	}

	@Override
	protected List<Named<T>> entries() {
		List<Named<T>> entries = new ArrayList<>();
		for (Map.Entry<String, T> entry : layer.view().entrySet()) {
			entries.add(new Named<>(entry.getKey(), entry.getValue()));
		}
		return entries;
	}

	@Override
	protected String idOf(Named<T> entry) {
		return entry.id();
	}

	@Override
	protected String subtitleOf(Named<T> entry) {
		return describe(entry.value());
	}

	@Override
	protected int tintOf(Named<T> entry) {
		return tint(entry.value());
	}

	@Override
	protected ContentListScreen.Source sourceOf(Named<T> entry) {
		// An override wins over config ownership when both hold.
		if (layer.isOverridden(entry.id())) {
			return ContentListScreen.Source.OVERRIDDEN;
		}
		return layer.isConfigOwned(entry.id()) ? ContentListScreen.Source.CONFIG : ContentListScreen.Source.DATAPACK;
	}

	@Override
	protected void openEditor(Named<T> existing) {
		if (existing == null) {
			field_22787.method_1507(new NamePromptScreen(this,
					class_2561.method_43469(KEY_NEW_TITLE, new Object[]{editorTitle}),
					this::createNamed));
			return;
		}
		edit(existing.id(), existing.value());
	}

	/**
	 * Returns a message to show in the prompt when the name is rejected, or empty once the builder
	 * has opened. Lower-casing with Locale.ROOT makes "Foo" and "foo" the same id on any system
	 * locale.
	 */
	private Optional<class_2561> createNamed(String raw) {
		String name = raw.toLowerCase(Locale.ROOT);
		if (name.isEmpty()) {
			return Optional.of(class_2561.method_43471(KEY_NEEDS_ID));
		}
		// A bare word lives in the Combat Styles namespace; anything with a prefix must be
		// a real namespaced location of its own.
		class_2960 id = name.contains(NAMESPACE_SEPARATOR)
				? class_2960.method_12829(name)
				: class_2960.method_43902("combat_styles", name);
		// A null id from either parse path counts as a rejected name.
		if (id == null) {
			return Optional.of(class_2561.method_43471(KEY_BAD_ID));
		}
		// Duplicates are checked on the full namespaced string, so "x" and "combat_styles:x"
		// collide.
		if (layer.view().containsKey(id.toString())) {
			return Optional.of(class_2561.method_43471(KEY_EXISTS));
		}
		// A new entry goes through the same path as an existing one, so forEditing also applies to
		// the sample.
		edit(id.toString(), sample);
		return Optional.empty();
	}

	/**
	 * Only a value the builder hands back is saved; an empty result writes nothing.
	 */
	private void edit(String id, T current) {
		field_22787.method_1507(new EffectTreeScreen(this,
				editorTitle,
				class_2561.method_43470(id),
				layer.codec(),
				forEditing(id, current),
				applied -> applied.ifPresent(value -> save(id, beforeSave(id, value))))
				.withSchema(schemaRoot));
	}

	/**
	 * The local layer changes only after the permission check and the config save both pass, so a
	 * refused or failed save leaves the list as it was.
	 */
	private void save(String id, T value) {
		if (!ConfigEdits.permitted()) {
			showError(ConfigEdits.operatorOnly());
			return;
		}
		if (!ConfigEdits.save(saveKind, id, layer.codec(), value)) {
			showError(class_2561.method_43471(KEY_SAVE_FAILED));
			return;
		}
		layer.acceptLocal(id, value);
		afterChange();
		refresh();
	}

	@Override
	protected boolean remove(Named<T> entry) {
		// On a failed removal the local layer is left untouched and false is returned.
		if (!ConfigEdits.remove(clearKind, entry.id())) {
			return false;
		}
		layer.removeLocal(entry.id());
		afterChange();
		return true;
	}

	public record Named<T>(String id, T value) {
	}
}
