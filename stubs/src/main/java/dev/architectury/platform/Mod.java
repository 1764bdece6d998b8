// Stand-in for Architectury's Mod; not Architectury's code.
package dev.architectury.platform;

/**
 * Architectury's Mod also gives getModId and getVersion.
 */
public interface Mod {
    String getName();
}
