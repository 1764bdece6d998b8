package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.equipment.EffectGroup;
import net.jalvoto.combat_styles.equipment.EffectKeys;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;

/**
 * One worn item on the HUD: the stack to draw, plus every timed effect under it and the overall
 * refire wait - everything the renderer needs, gathered once.
 *
 * <p>A group that is on a cooldown or windowed is drawn as <b>one</b> lane under the group's name,
 * since its members share a single meter. Effects a group lists are claimed by it and never get a
 * lane of their own in the second pass; the remaining effects each get a lane when they have a
 * configured {@code cooldown} or are currently cooling.
 *
 * <p>Each lane reads the key {@link EffectKeys#of} builds from the item's owner key and the lane's
 * name.
 */
public record HudRow(
    class_1799 stack,
    String itemId,
    List<Lane> lanes,
    float itemFill,
    int itemRemaining,
    float procFlash,
    boolean armed) {

  /** What one lane is doing, which is what decides its fill and how it draws. */
  public enum LaneState {
    /** Off cooldown: nothing to wait out. */
    READY,

    /** Waiting out an effect's cooldown. */
    COOLING,

    /** Always triggered with no cooldown, so there is nothing to wait out here. */
    PASSIVE,
  }

  /**
   * One effect in one cooldown slot.
   *
   * @param key slot key: an effect id, or a group name
   * @param colour the slot's stable accent
   * @param state what the effect is doing right now
   * @param fill progress over the wait, 0 when not cooling
   * @param remaining ticks until it can fire again; positive only for a {@link LaneState#COOLING}
   *     lane
   */
  public record Lane(String key, int colour, LaneState state, float fill, int remaining) {
    /** Whether there is a wait to draw at all. */
    public boolean cooling() {
      return state == LaneState.COOLING;
    }
  }

  /**
   * The hue is bucketed into 360 whole steps, then scaled to a 0..1 fraction for the HSV
   * conversion. A hash of 725 gives bucket 5, so hue 5/360.
   */
  private static final int HUE_STEPS = 360;
  private static final float HUE_SCALE = 1.0f / HUE_STEPS;
  private static final float SATURATION = 0.55f;
  private static final float BRIGHTNESS = 0.88f;

  /**
   * The HSV result is masked to its RGB bits and this alpha is forced on, so every accent is fully
   * opaque.
   */
  private static final int OPAQUE = 0xFF000000;

  private static final int SAMPLE_SHORT = 40;
  private static final int SAMPLE_LONG = 100;

  /** A known layout for a live preview, so it never depends on a world. */
  public static List<HudRow> samples() {
    return List.of(
        new HudRow(
            new class_1799(class_1802.field_8695),
            "sample_a",
            List.of(
                new Lane("passive", 0xFF7AA2D6, LaneState.PASSIVE, 0f, 0),
                new Lane("entry", 0xFF6FD3E0, LaneState.READY, 0f, 0),
                new Lane("exit", 0xFFE0A341, LaneState.COOLING, 0.45f, SAMPLE_SHORT)),
            0f,
            0,
            0f,
            false),
        new HudRow(
            new class_1799(class_1802.field_8687),
            "sample_b",
            List.of(
                new Lane("ward", 0xFF5FC294, LaneState.PASSIVE, 0f, 0),
                new Lane("burst", 0xFFE0715C, LaneState.COOLING, 0.7f, SAMPLE_LONG)),
            0.55f,
            SAMPLE_LONG,
            0f,
            true));
  }

  public HudRow {
    // A null list becomes empty, and the lanes are stored as an unmodifiable copy.
    lanes = lanes == null ? List.of() : List.copyOf(lanes);
  }

  /** An opaque, saturated colour derived from a key's hash, stable across runs. */
  private static int colourOf(String name) {
    // floorMod keeps negative hash codes in 0..359. String.hashCode is fixed by the language, so a
    // name keeps its colour between runs.
    int hue = Math.floorMod(name.hashCode(), HUE_STEPS);
    return OPAQUE | (class_3532.method_15369(hue * HUE_SCALE, SATURATION, BRIGHTNESS) & 0x00FFFFFF);
  }

  /**
   * Whether every slot is ready and nothing is firing: the layout of an item with nothing to say
   * right now.
   */
  public boolean idle() {
    // An armed item or one mid-flash is not idle, even with every lane ready.
    if (itemRemaining > 0 || procFlash > 0f || armed) {
      return false;
    }
    for (Lane lane : lanes) {
      if (lane.cooling()) {
        return false;
      }
    }
    return true;
  }

  /** The longest wait on this item, across the item itself and all its lanes. */
  public int longestRemaining() {
    int longest = itemRemaining;
    for (Lane lane : lanes) {
      // Lanes that are not cooling carry 0 remaining, so they never raise the result.
      longest = Math.max(longest, lane.remaining());
    }
    return longest;
  }

  /** Whether anything on this row is waiting out a cooldown to expire. */
  public boolean anyCooling() {
    for (Lane lane : lanes) {
      if (lane.cooling()) {
        return true;
      }
    }
    return itemRemaining > 0;
  }

  public static HudRow of(class_1799 stack, EquipmentDefinition definition, int copy) {
    String itemId = definition.id();
    // The copy index goes into the owner key, so two copies of one item wait on separate keys.
    String owner = EffectKeys.ownerOf(itemId, copy);
    List<Lane> lanes = new ArrayList<>();

    /* Effects a group lists are claimed by it and skipped in the pass over the remaining effects. */
    Set<String> claimed = new LinkedHashSet<>();

    for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
      EffectGroup group = named.getValue();
      /* A group cooldown or a window puts every member on one shared meter, so the group shows as
       * one lane rather than one per member.
       */
      boolean collapses = group.onCooldown() || group.windowed();
      for (EffectGroup.Entry entry : group.entries()) {
        String effect = entry.effect();
        // Blank or unknown member ids are skipped without being claimed.
        if (effect.isBlank() || !definition.effects().containsKey(effect)) {
          continue;
        }
        // Claimed even when it gets no lane here, so the second pass never shows it on its own.
        claimed.add(effect);
        if (collapses
            || !timed(owner, effect, definition.effects().get(effect))) {
          continue;
        }
        lanes.add(laneFor(owner, effect, definition.effects().get(effect)));
      }
      if (collapses) {
        // The group lane is keyed by the group's name and has no entry, so it is only ever READY
        // or COOLING, never PASSIVE.
        lanes.add(laneFor(owner, named.getKey(), null));
      }
    }

    for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
      // add returns false for a claimed effect, and also marks this one as seen.
      if (!claimed.add(named.getKey())) {
        continue;
      }
      if (!timed(owner, named.getKey(), named.getValue())) {
        continue;
      }
      lanes.add(laneFor(owner, named.getKey(), named.getValue()));
    }

    return new HudRow(
        stack,
        itemId,
        lanes,
        CooldownMirror.fill(itemId),
        CooldownMirror.remaining(itemId),
        CooldownMirror.procFlash(itemId),
        CooldownMirror.armed(itemId));
  }

  /**
   * One slot's lane, read off the key built from the owner and the slot's name. The fill follows
   * that same key, so it tracks the wait that actually gates firing - whether the configured
   * {@code cooldown} matches it or not.
   */
  private static Lane laneFor(String owner, String name, TriggeredEffect entry) {
    String key = EffectKeys.of(owner, name);
    int remaining = CooldownMirror.remaining(key);
    LaneState state =
        remaining > 0 ? LaneState.COOLING : passive(entry) ? LaneState.PASSIVE : LaneState.READY;
    // The lane fill is the mirror's fill inverted: a mirror fill of 0.3 draws as 0.7.
    float fill = remaining <= 0 ? 0f : 1f - CooldownMirror.fill(key);
    return new Lane(name, colourOf(name), state, fill, remaining);
  }

  /**
   * Whether an effect gives anything to watch: a configured cooldown, or a wait already running on
   * its key.
   */
  private static boolean timed(String owner, String name, TriggeredEffect entry) {
    // An empty cooldown means none is configured; a wait already running on the key still earns a
    // lane.
    return !entry.cooldown().isEmpty()
        || CooldownMirror.remaining(EffectKeys.of(owner, name)) > 0;
  }

  /** Whether an effect has an always trigger and no cooldown, leaving nothing to wait out. */
  private static boolean passive(TriggeredEffect entry) {
    // A null entry, as on a group lane, is never passive.
    return entry != null && entry.trigger().isAlways() && entry.cooldown().isEmpty();
  }
}
