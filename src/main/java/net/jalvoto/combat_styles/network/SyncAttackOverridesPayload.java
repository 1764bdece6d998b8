/*
 * Carries the name-keyed attack override map as a custom payload. All wire work in both directions
 * goes to AttackOverride.MAP_STREAM_CODEC, so the map's wire layout is whatever that codec
 * defines.
 */
package net.jalvoto.combat_styles.network;

import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.AttackOverride;

/** The attack overrides, keyed by name. */
public record SyncAttackOverridesPayload(Map<String, AttackOverride> overrides) implements class_8710 {
  public static final class_8710.class_9154<SyncAttackOverridesPayload> TYPE =
      new class_8710.class_9154<>(CombatStyles.id("sync_attack_overrides"));

  public static final class_9139<class_9129, SyncAttackOverridesPayload> STREAM_CODEC =
      new class_9139<>() {
        @Override
        public SyncAttackOverridesPayload decode(class_9129 buffer) {
          // The decoded map is stored as returned, without a copy, so the record holds whatever
          // map type the shared codec builds.
          return new SyncAttackOverridesPayload(AttackOverride.MAP_STREAM_CODEC.decode(buffer));
        }

        @Override
        public void encode(class_9129 buffer, SyncAttackOverridesPayload payload) {
          AttackOverride.MAP_STREAM_CODEC.encode(buffer, payload.overrides());
        }
      };

  @Override
  public class_8710.class_9154<SyncAttackOverridesPayload> method_56479() {
    return TYPE;
  }
}
