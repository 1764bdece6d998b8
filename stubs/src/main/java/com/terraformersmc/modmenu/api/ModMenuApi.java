// Stand-in for Mod Menu's ModMenuApi; not Mod Menu's code.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory for this mod's config screen; the default builds none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
