// Stand-in for Minecraft's ReloadableRegistries (class_9383); not Mojang's code.
package net.minecraft;

public final class class_9383 {
    private class_9383() {}

    /** Lookup: the registries reloaded with data packs (loot tables and the like). */
    public static class class_9385 {
        private final class_5455.class_6890 registryManager;

        public class_9385(class_5455.class_6890 registryManager) {
            this.registryManager = registryManager;
        }

        public class_5455.class_6890 method_58289() {
            return registryManager;
        }
    }
}
