/*
 * Draws an entity type as a small turning preview inside a GUI square. previewFor parses the id
 * and creates one instance per id in the current client world, keeping it in a capped cache. Ids
 * that could not be created are remembered so they are not retried until clear is called. render
 * picks one of two paths: living entities are drawn with their feet near the square's bottom, and
 * others are drawn through their renderer, centred in the square. Both paths spin by wall-clock
 * time and override the shared instance's rotation fields only for the draw, restoring them in
 * finally. Any exception while drawing is logged at debug level and swallowed.
 */
package net.jalvoto.combat_styles.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_490;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.jalvoto.combat_styles.CombatStyles;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a preview of an entity type inside a GUI box. Models are created from
 * their registered type in the client world and cached. Living entities go
 * through the inventory entity draw with a slow spin; other entities are drawn
 * through their renderer directly, turning around their vertical axis.
 */
public final class EntityPreviewRenderer {
  /**
   * Tilt in degrees applied to the view; the flat path uses the negated angle.
   */
  private static final float ROTATION_X = 15.0F;
  /**
   * A yaw of 180 degrees turns the model to face the screen.
   */
  private static final float FACING = 180.0F;
  private static final float LEVEL = 0.0F;
  /**
   * Entity sizes are clamped to this range before fitting, so tiny or huge entities are not drawn
   * at extreme scales.
   */
  private static final float MAX_SIZE = 2.0F;
  private static final float MIN_SIZE = 0.5F;
  /**
   * Once this many previews are cached, the whole cache is emptied rather than single entries
   * being evicted.
   */
  private static final int MAX_CACHED = 64;
  private static final int LIGHT = 0xF000F0;
  private static final float FLAT_SCALE = 0.85F;
  private static final long TICK_MILLIS = 50L;
  /**
   * One full spin takes 9 seconds.
   */
  private static final long SPIN_PERIOD_MILLIS = 9000L;
  private static final float FULL_TURN = 360.0F;

  /**
   * Both maps are keyed by the parsed id, and FAILED holds ids whose creation returned null.
   * FAILED is emptied only by clear; CACHE is emptied by clear or when it is full.
   */
  private static final Map<class_2960, class_1297> CACHE = new HashMap<>();
  private static final Map<class_2960, Boolean> FAILED = new HashMap<>();

  private EntityPreviewRenderer() {}

  /**
   * Emptying both maps lets ids that previously failed be tried again on their next use.
   */
  public static void clear() {
    CACHE.clear();
    FAILED.clear();
  }

  /**
   * Creates and caches the preview as a side effect, so a later render of the same id reuses that
   * instance.
   */
  public static boolean renderable(String entityId) {
    return previewFor(entityId) != null;
  }

  /**
   * Draws the entity fitted into the square of the given size at {@code x}, {@code y}.
   */
  public static void render(class_332 graphics, int x, int y, int size, String entityId) {
    class_1297 entity = previewFor(entityId);
    if (entity == null) {
      return;
    }
    if (entity instanceof class_1309 living) {
      // Living entities are anchored at the bottom centre, 2 pixels above the square's lower edge;
      // others are anchored at the square's centre.
      render(graphics, x + size / 2f, y + size - 2f, scaleFor(entity, size), living);
    } else {
      renderFlat(graphics, x + size / 2f, y + size / 2f, scaleFor(entity, size), entity);
    }
  }

  /**
   * Draws a living entity through the inventory entity draw, feet on
   * {@code baseY}, restoring its rotations afterwards.
   */
  public static void render(
      class_332 graphics,
      float centreX,
      float baseY,
      float scale,
      class_1309 entity) {
    // All eight rotation fields are saved first because the cached instance is reused on every
    // frame; the finally block puts them back even if drawing throws.
    float bodyRot = entity.field_6283;
    float bodyRotO = entity.field_6220;
    float rotY = entity.method_36454();
    float rotYO = entity.field_5982;
    float rotX = entity.method_36455();
    float rotXO = entity.field_6004;
    float headRot = entity.field_6241;
    float headRotO = entity.field_6259;
    try {
      // faceViewer also advances the animation clock; the yaw values it sets are then overwritten
      // by the spun angle.
      faceViewer(entity);
      float spun = FACING + spin();
      entity.field_6283 = spun;
      entity.field_6220 = spun;
      entity.method_36456(spun);
      entity.field_5982 = spun;
      entity.field_6241 = spun;
      entity.field_6259 = spun;
      // A half turn about Z, combined with the X tilt, forms the model rotation passed to the
      // draw.
      Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
      rotation.mul(new Quaternionf().rotateX((float) Math.toRadians(ROTATION_X)));
      // The float scale is truncated to an int here.
      class_490.method_48472(graphics, centreX, baseY, (int) scale,
          new Vector3f(), rotation, null, entity);
    } catch (Throwable throwable) {
      // A broken preview must never take the screen down.
      CombatStyles.LOGGER.debug("Entity preview render failed", throwable);
    } finally {
      entity.field_6283 = bodyRot;
      entity.field_6220 = bodyRotO;
      entity.method_36456(rotY);
      entity.field_5982 = rotYO;
      entity.method_36457(rotX);
      entity.field_6004 = rotXO;
      entity.field_6241 = headRot;
      entity.field_6259 = headRotO;
    }
  }

  /** General entities: drawn directly through their renderer. */
  private static void renderFlat(
      class_332 graphics,
      float centreX,
      float centreY,
      float scale,
      class_1297 entity) {
    class_310 minecraft = class_310.method_1551();
    class_898 dispatcher = minecraft.method_1561();
    class_4597.class_4598 buffers = graphics.method_51450();
    float rotY = entity.method_36454();
    float rotYO = entity.field_5982;
    float rotX = entity.method_36455();
    float rotXO = entity.field_6004;
    class_4587 poses = graphics.method_51448();
    // The pose stack is pushed before the try and popped in finally, so the caller's transforms
    // stay intact even when drawing fails.
    poses.method_22903();
    try {
      float spun = spin();
      entity.method_36456(spun);
      entity.field_5982 = spun;
      entity.method_36457(LEVEL);
      entity.field_6004 = LEVEL;
      animate(entity);
      poses.method_46416(centreX, centreY, 100.0F);
      // The negative Y scale flips the model to stand upright in screen coordinates, where Y grows
      // downward.
      poses.method_22905(scale * FLAT_SCALE, -scale * FLAT_SCALE, scale * FLAT_SCALE);
      poses.method_22907(new Quaternionf().rotateX(-(float) Math.toRadians(ROTATION_X)));
      dispatcher.method_3948(false);
      dispatcher.method_3954(entity, 0.0, 0.0, 0.0, spun, 1.0F, poses, buffers, LIGHT);
      dispatcher.method_3948(true);
      buffers.method_22993();
    } catch (Throwable throwable) {
      CombatStyles.LOGGER.debug("Entity preview render failed", throwable);
    } finally {
      poses.method_22909();
      entity.method_36456(rotY);
      entity.field_5982 = rotYO;
      entity.method_36457(rotX);
      entity.field_6004 = rotXO;
    }
  }

  /** Turns the entity to face the viewer, level. */
  public static void faceViewer(class_1309 entity) {
    entity.field_6283 = FACING;
    entity.field_6220 = FACING;
    entity.method_36456(FACING);
    entity.field_5982 = FACING;
    entity.method_36457(LEVEL);
    entity.field_6004 = LEVEL;
    entity.field_6241 = FACING;
    entity.field_6259 = FACING;
    animate(entity);
  }

  /** Continuous slow Y spin. */
  private static float spin() {
    // Time modulo the period is mapped to degrees; for example, 4500 ms into the period gives 4500
    // / 9000 × 360 = 180.
    return (float) (System.currentTimeMillis() % SPIN_PERIOD_MILLIS
        / (double) SPIN_PERIOD_MILLIS * FULL_TURN);
  }

  /** Wall-clock time in 50 ms ticks; drives client-side idle animations. */
  private static long ticks() {
    return System.currentTimeMillis() / TICK_MILLIS;
  }

  /** Advances the entity's clock (idle/walk cycles) and pins the walk animation to rest. */
  private static void animate(class_1297 entity) {
    // The tick count is reduced modulo Integer.MAX_VALUE so that the cast to int cannot wrap to a
    // negative value.
    entity.field_6012 = (int) (ticks() % Integer.MAX_VALUE);
    if (entity instanceof class_1309 living) {
      living.field_42108.method_48567(0.0F);
    }
  }

  private static float scaleFor(class_1297 entity, int size) {
    // The larger of the two dimensions decides the fit. For example, with a size of 32 an entity
    // measuring 1.8 gives 32 / 1.8 / 2 ≈ 8.9, while one measuring 0.3 is clamped to 0.5 and gives
    // 32.
    float tallest = Math.max(entity.method_17682(), entity.method_17681());
    float clamped = Math.clamp(tallest, MIN_SIZE, MAX_SIZE);
    return size / clamped / 2f;
  }

  private static class_1297 previewFor(String entityId) {
    // An id that does not parse returns null here without being recorded as failed.
    class_2960 id = class_2960.method_12829(entityId);
    if (id == null || FAILED.containsKey(id)) {
      return null;
    }
    class_1297 cached = CACHE.get(id);
    if (cached != null) {
      return cached;
    }
    class_1297 created = create(id);
    if (created == null) {
      // Failures are remembered so they are not retried every frame. This includes the case of no
      // client world, so such ids stay failed until clear is called.
      FAILED.put(id, Boolean.TRUE);
      return null;
    }
    if (CACHE.size() >= MAX_CACHED) {
      CACHE.clear();
    }
    CACHE.put(id, created);
    return created;
  }

  private static class_1297 create(class_2960 id) {
    // Without a client world no instance can be made, and the caller then marks the id as failed.
    class_1937 level = class_310.method_1551().field_1687;
    if (level == null) {
      return null;
    }
    class_1299<?> type = class_7923.field_41177.method_17966(id).orElse(null);
    if (type == null) {
      return null;
    }
    try {
      // Creation can throw for some types; the exception is logged and treated the same as an
      // unknown type.
      return type.method_5883(level);
    } catch (Throwable throwable) {
      CombatStyles.LOGGER.debug("Entity preview unavailable for {}", id, throwable);
      return null;
    }
  }
}
