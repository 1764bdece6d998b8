package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

/** Registry of per-item default style sequences. Empty by default — attacks exist only where defined. */
public final class DefaultStyles {

    /** code-registered: the api's written-in-code tier. */
    private static final Map<class_2960, StyleSequence> REGISTERED = new ConcurrentHashMap<>();
    /** code-registered slot limits. */
    private static final Map<class_2960, Integer> REGISTERED_SLOT_LIMITS = new ConcurrentHashMap<>();
    /** datapack tier. */
    private static volatile DefaultStyleSet datapack = DefaultStyleSet.EMPTY;
    /** config tier. */
    private static volatile DefaultStyleSet config = DefaultStyleSet.EMPTY;
    /** server tier: sequences pushed from the server. */
    private static final Map<class_2960, StyleSequence> SYNCED = new ConcurrentHashMap<>();
    /** server tier: slot limits pushed from the server. */
    private static final Map<class_2960, Integer> SYNCED_SLOT_LIMITS = new ConcurrentHashMap<>();
    /** server tier: item ids flagged 'appending'. */
    private static final Set<class_2960> SYNCED_APPENDING = ConcurrentHashMap.newKeySet();
    /** server tier: item ids flagged 'tuning'. */
    private static final Set<class_2960> SYNCED_TUNING = ConcurrentHashMap.newKeySet();
    /** server tier: item ids flagged 'sticky'. */
    private static final Set<class_2960> SYNCED_STICKY = ConcurrentHashMap.newKeySet();
    /** server tier: item ids flagged 'locked'. */
    private static final Set<class_2960> SYNCED_LOCKED = ConcurrentHashMap.newKeySet();
    /** server tier: per-slot tunings keyed by item id. */
    private static final Map<class_2960, List<SlotTuning>> SYNCED_SLOT_TUNINGS = new ConcurrentHashMap<>();
    /** server tier: item ids carrying a config-tier definition. */
    private static final Set<class_2960> SYNCED_CONFIG_ITEMS = ConcurrentHashMap.newKeySet();

    private DefaultStyles() {}

    /** registers a sequence for an item; later registrations override earlier ones. */
    public static void register(class_2960 itemId, StyleSequence sequence) {
        // empty or null sequences are ignored, so registering one never clears an earlier
        // registration for that item.
        if (itemId == null || sequence == null || sequence.isEmpty()) {
            return;
        }
        REGISTERED.put(itemId, sequence);
    }

    /** registers an in-code slot limit for an item, overriding the config-wide cap. */
    public static void registerSlotLimit(class_2960 itemId, int slots) {
        // zero or negative limits are ignored and any earlier limit for the item stays.
        if (itemId != null && slots > 0) {
            REGISTERED_SLOT_LIMITS.put(itemId, slots);
        }
    }

    /** replaces the datapack tier. */
    public static void acceptDatapack(DefaultStyleSet loaded) {
        // a null set falls back to EMPTY; the volatile swap means readers see either the old set
        // or the new one, never a mix.
        datapack = loaded == null ? DefaultStyleSet.EMPTY : loaded;
    }

    /** replaces the config tier. */
    public static void acceptConfig(DefaultStyleSet loaded) {
        config = loaded == null ? DefaultStyleSet.EMPTY : loaded;
    }

    /** resets the datapack and config tiers. */
    public static void clear() {
        // only the datapack and config tiers reset; code-registered and synced values survive.
        datapack = DefaultStyleSet.EMPTY;
        config = DefaultStyleSet.EMPTY;
    }

    private static DefaultStyleSet layerFor(class_2960 itemId) {
        // config owns the whole item: once it does, the datapack's flags and tunings for that item
        // are ignored, even ones config leaves unset.
        return config.owns(itemId) ? config : datapack;
    }

    /** the owning tier's flags decide (config when it owns the item, else datapack), or the synced set. */
    private static boolean flagged(class_2960 itemId, Function<DefaultStyleSet, Set<class_2960>> flags,
                                   Set<class_2960> synced) {
        if (itemId == null) {
            return false;
        }
        // a synced flag turns the flag on regardless of the owning tier, so a local tier cannot
        // switch off what the server pushed.
        return flags.apply(layerFor(itemId)).contains(itemId) || synced.contains(itemId);
    }

    private static Set<class_2960> effective(Function<DefaultStyleSet, Set<class_2960>> flags) {
        Set<class_2960> union = new HashSet<>();
        for (class_2960 id : flags.apply(datapack)) {
            // datapack flags on config-owned items drop out, so config clears a datapack flag by
            // owning the item without flagging it.
            if (!config.owns(id)) {
                union.add(id);
            }
        }
        union.addAll(flags.apply(config));
        return union;
    }

    /** the merged sequence view across all tiers, for inspection. */
    public static Map<class_2960, StyleSequence> snapshotSequences() {
        // later puts win, giving config over datapack over code; synced sequences are left out of
        // this view.
        Map<class_2960, StyleSequence> merged = new LinkedHashMap<>(REGISTERED);
        merged.putAll(datapack.sequences());
        merged.putAll(config.sequences());
        return merged;
    }

    /** the merged slot-limit view across all tiers. */
    public static Map<class_2960, Integer> snapshotSlotLimits() {
        Map<class_2960, Integer> merged = new LinkedHashMap<>(REGISTERED_SLOT_LIMITS);
        merged.putAll(datapack.slotLimits());
        merged.putAll(config.slotLimits());
        return merged;
    }

    /** the appending item ids across all tiers, for sync to clients. */
    public static Set<class_2960> snapshotAppending() {
        return Set.copyOf(effective(DefaultStyleSet::appending));
    }

    /** the tuning item ids across all tiers, for sync to clients. */
    public static Set<class_2960> snapshotTuning() {
        return Set.copyOf(effective(DefaultStyleSet::tuning));
    }

    /** the sticky item ids across all tiers, for sync to clients. */
    public static Set<class_2960> snapshotSticky() {
        return Set.copyOf(effective(DefaultStyleSet::sticky));
    }

    /** the locked item ids across all tiers, for sync to clients. */
    public static Set<class_2960> snapshotLocked() {
        return Set.copyOf(effective(DefaultStyleSet::locked));
    }

    /** the per-slot tuning list map across all tiers, for sync to clients. */
    public static Map<class_2960, List<SlotTuning>> snapshotSlotTunings() {
        Map<class_2960, List<SlotTuning>> merged = new LinkedHashMap<>();
        // config tuning replaces datapack tuning per item
        datapack.slotTunings().forEach((id, tunings) -> {
            if (!config.owns(id)) {
                merged.put(id, tunings);
            }
        });
        merged.putAll(config.slotTunings());
        return merged;
    }

    /** the config-tier item ids, for sync to clients. */
    public static Set<class_2960> snapshotConfigItems() {
        return Set.copyOf(config.targets());
    }

    /** overlays a sequence payload from the server. */
    public static void acceptSync(Map<class_2960, StyleSequence> sequences,
                                  Map<class_2960, Integer> slotLimits,
                                  Set<class_2960> appending) {
        // each payload replaces the previous one whole, so items absent from it lose their server
        // values; the maps reject null keys and values.
        SYNCED.clear();
        SYNCED.putAll(sequences);
        SYNCED_SLOT_LIMITS.clear();
        SYNCED_SLOT_LIMITS.putAll(slotLimits);
        SYNCED_APPENDING.clear();
        SYNCED_APPENDING.addAll(appending);
    }

    /** overlays a tuning payload from the server. */
    public static void acceptSyncTuning(Set<class_2960> tuning) {
        SYNCED_TUNING.clear();
        SYNCED_TUNING.addAll(tuning);
    }

    /** overlays a sticky payload from the server. */
    public static void acceptSyncSticky(Set<class_2960> sticky) {
        SYNCED_STICKY.clear();
        SYNCED_STICKY.addAll(sticky);
    }

    /** overlays a locked payload from the server. */
    public static void acceptSyncLocked(Set<class_2960> locked) {
        SYNCED_LOCKED.clear();
        SYNCED_LOCKED.addAll(locked);
    }

    /** overlays a per-slot tunings payload from the server. */
    public static void acceptSyncSlotTunings(Map<class_2960, List<SlotTuning>> tunings) {
        SYNCED_SLOT_TUNINGS.clear();
        SYNCED_SLOT_TUNINGS.putAll(tunings);
    }

    /** overlays the config-item payload from the server. */
    public static void acceptSyncConfigItems(Set<class_2960> items) {
        SYNCED_CONFIG_ITEMS.clear();
        SYNCED_CONFIG_ITEMS.addAll(items);
    }

    /**
     * only the server tier resets; the local tiers stay.
     */
    public static void clearSync() {
        SYNCED.clear();
        SYNCED_SLOT_LIMITS.clear();
        SYNCED_APPENDING.clear();
        SYNCED_STICKY.clear();
        SYNCED_TUNING.clear();
        SYNCED_LOCKED.clear();
        SYNCED_SLOT_TUNINGS.clear();
        SYNCED_CONFIG_ITEMS.clear();
    }

    private static class_2960 itemIdOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        return class_7923.field_41178.method_10221(stack.method_7909());
    }

    /**
     * true when the config tier defines the stack's item, locally or as synced from the server.
     */
    public static boolean hasConfigDefault(class_1799 stack) {
        class_2960 id = itemIdOf(stack);
        // a config definition synced from the server counts even when the local config tier lacks
        // the item.
        return id != null && (config.owns(id) || SYNCED_CONFIG_ITEMS.contains(id));
    }

    /** true when the stack keeps its pinned roll through re-rolls (the item is flagged 'sticky'). */
    public static boolean keepsThroughRolls(class_1799 stack) {
        return flagged(itemIdOf(stack), DefaultStyleSet::sticky, SYNCED_STICKY);
    }

    /** true when new weapons are installed locked — the item was flagged 'locked'. */
    public static boolean isLockedByDefault(class_1799 stack) {
        return flagged(itemIdOf(stack), DefaultStyleSet::locked, SYNCED_LOCKED);
    }

    /** the tuning entries declared for the stack's item by its owning tier, else synced, or empty. */
    public static List<SlotTuning> slotTuningsFor(class_1799 stack) {
        class_2960 id = itemIdOf(stack);
        if (id == null) {
            return List.of();
        }
        List<SlotTuning> local = layerFor(id).slotTunings().get(id);
        // a local list, even an empty one, wins over the synced list.
        return local != null ? local : SYNCED_SLOT_TUNINGS.getOrDefault(id, List.of());
    }

    /** the slot limit for a stack: its own component, then the config, datapack, code and synced
     * tiers, else the config-wide cap. */
    public static int slotLimitFor(class_1799 stack) {
        int global = CombatStylesConfig.get().maxAttacksPerSequence();
        if (stack == null || stack.method_7960()) {
            return global;
        }
        // per-instance cap outranks every static tier
        Integer instance = stack.method_57824(ModComponents.SLOT_LIMIT.get());
        // a zero or negative component value is ignored and the tiers decide.
        if (instance != null && instance > 0) {
            return instance;
        }
        class_2960 id = itemIdOf(stack);
        if (id == null) {
            return global;
        }
        // unlike the flags, limits fall through tier by tier: a config-owned item without its own
        // limit still takes the datapack's limit.
        Integer tiered = config.slotLimits().get(id);
        if (tiered != null) {
            return tiered;
        }
        tiered = datapack.slotLimits().get(id);
        if (tiered != null) {
            return tiered;
        }
        tiered = REGISTERED_SLOT_LIMITS.get(id);
        if (tiered != null) {
            return tiered;
        }
        // synced limits apply only when no local tier has one.
        if ((SYNCED_SLOT_LIMITS.get(id)) != null) {
            return SYNCED_SLOT_LIMITS.get(id);
        }
        return global;
    }

    /** true when the stack is not a carrier and has a rolled sequence or an item definition with attacks. */
    public static boolean grantsAttacks(class_1799 stack) {
        // a carrier never grants attacks, even with a rolled sequence on it.
        if (stack == null || stack.method_7960() || CarriedStyles.isCarrier(stack)) {
            return false;
        }
        // a rolled sequence carrying attacks qualifies on its own
        StyleSequence rolled = stack.method_57824(ModComponents.ROLLED_SEQUENCE.get());
        if (rolled != null && !rolled.isEmpty()) {
            return true;
        }
        return !forItem(itemIdOf(stack)).isEmpty();
    }

    /** resolves an item id through the tiers, empty when nothing is defined. */
    public static StyleSequence forItem(class_2960 itemId) {
        if (itemId == null) {
            return StyleSequence.EMPTY;
        }
        StyleSequence sequence = config.sequences().get(itemId);
        if (sequence != null) {
            return sequence;
        }
        sequence = datapack.sequences().get(itemId);
        if (sequence != null) {
            return sequence;
        }
        sequence = REGISTERED.get(itemId);
        if (sequence != null) {
            return sequence;
        }
        sequence = SYNCED.get(itemId);
        return sequence != null ? sequence : StyleSequence.EMPTY;
    }

    /**
     * resolves the sequence for a stack. tuning items assemble slot by slot over the weapon's
     * native attacks; a defined, non-appending item returns its definition; otherwise the
     * weapon's native attacks come first and the defined entries follow within the slot limit.
     */
    public static StyleSequence forStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return StyleSequence.EMPTY;
        }
        class_2960 itemId = itemIdOf(stack);
        StyleSequence defined = forItem(itemId);
        // tuning is checked before appending, so a tuning item ignores its appending flag.
        if (flagged(itemId, DefaultStyleSet::tuning, SYNCED_TUNING)) {
            return tuned(stack, defined);
        }
        boolean appending = flagged(itemId, DefaultStyleSet::appending, SYNCED_APPENDING);
        // a plain definition replaces the native attacks outright.
        if (!defined.isEmpty() && !appending) {
            return defined;
        }
        // native attacks fill the low slots; declared pages append after them within the
        // slot limit, the sequence name carries over
        ArrayList<StyleEntry> entries = new ArrayList<>();
        // natives are never capped; only declared entries are cut. Example: limit 4, 3 natives and
        // 5 declared give 3 natives plus the first declared entry.
        for (StylePage page : StyleRegistry.nodesOf(WeaponRegistryAccess.rawAttributesFor(stack))) {
            entries.add(StyleEntry.of(page.styleId()));
        }
        for (StyleEntry declared : defined.entries()) {
            if (entries.size() >= slotLimitFor(stack)) {
                break;
            }
            entries.add(declared);
        }
        // the assembled sequence keeps the defined name even though natives lead it.
        return entries.isEmpty() ? defined
                : new StyleSequence(defined.name(), entries);
    }

    /** slot-by-slot tuning assembly: each native page leads its slot, the declared entry at the
     * same index layers its affixes, override and tuning over it, then per-slot tunings apply. */
    private static StyleSequence tuned(class_1799 stack, StyleSequence defined) {
        List<StylePage> natives = StyleRegistry.nodesOf(WeaponRegistryAccess.rawAttributesFor(stack));
        if (natives.isEmpty()) {
            return defined; // native-less items keep their full declared sequence
        }
        List<StyleEntry> overlays = defined.entries();
        List<StyleEntry> slots = new ArrayList<>(natives.size());
        // the slot count is the native count, so declared entries past it are dropped; 2 natives
        // and 3 declared give 2 slots.
        for (int i = 0; i < natives.size(); i++) {
            StyleEntry leader = StyleEntry.of(natives.get(i).styleId());
            if (i >= overlays.size()) {
                slots.add(leader);
                continue;
            }
            StyleEntry overlay = overlays.get(i);
            StyleEntry slot = leader;
            // the overlay's own style id is never used; only its affixes, override and tuning
            // layer onto the native leader.
            if (!overlay.affixIds().isEmpty()) {
                slot = slot.withAffixes(overlay.affixIds());
            }
            if (overlay.attackOverride().isPresent()) {
                slot = slot.withAttackOverride(overlay.attackOverride().get());
            }
            if (!overlay.affixTuning().isEmpty()) {
                slot = slot.withAffixTuning(overlay.affixTuning());
            }
            slots.add(slot);
        }
        // per-slot tunings reshape the matching assembled slots
        var tunings = slotTuningsFor(stack);
        if (!tunings.isEmpty()) {
            for (int i = 0; i < slots.size(); i++) {
                for (var tune : tunings) {
                    // every matching tuning applies in list order, each seeing the previous one's
                    // result.
                    if (tune.matches(i, slots.size())) {
                        slots.set(i, tune.applyTo(slots.get(i)));
                    }
                }
            }
        }
        return new StyleSequence(defined.name(), slots);
    }

    /** style ids of the stack's composed entries, plus the ids of their registered pages. */
    public static Set<String> nativeStyleIdsOf(class_1799 stack) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (StyleEntry entry : forStack(stack).entries()) {
            ids.add(entry.styleId());
            // the registered page's id may differ from the entry's id; the linked set drops
            // repeats and keeps first-seen order.
            StylePage page = StyleRegistry.get(entry.styleId());
            if (page != null) {
                ids.add(page.styleId());
            }
        }
        return ids;
    }

    /** snapshot of every effective definition, for inspection. */
    public static Map<class_2960, StyleSequence> all() {
        // the copy is unmodifiable and its iteration order is unspecified, unlike the snapshot's.
        return Map.copyOf(snapshotSequences());
    }
}
