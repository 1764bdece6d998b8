// Stand-in for Better Combat's ParticlePlacement; not that mod's code.
package net.bettercombat.api.fx;

/** Where one slash particle of a swing is placed, relative to the player's view. */
public record ParticlePlacement(String particle_type, float x_addition, float y_addition, float z_addition,
                                float local_yaw, float pitch_addition, float roll_set) {}
