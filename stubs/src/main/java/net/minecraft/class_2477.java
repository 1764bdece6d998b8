// Stand-in for Minecraft's Language (class_2477): a key -> translation map; not Mojang's code.
package net.minecraft;

import java.util.Map;

public class class_2477 {
    /**
     * Always empty here, so every lookup gives the fallback; Minecraft's instance holds the loaded
     * translations.
     */
    private static final class_2477 instance = new class_2477(Map.of());

    private final Map<String, String> translations;

    public class_2477(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static class_2477 method_10517() {
        return instance;
    }

    public String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean method_4678(String key) {
        return translations.containsKey(key);
    }
}
