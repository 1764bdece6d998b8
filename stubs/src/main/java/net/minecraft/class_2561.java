// Stand-in for Minecraft's Text (class_2561); not Mojang's code.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;

public interface class_2561 extends Message, class_5348 {
    class_2583 method_10866();

    class_7417 method_10851();

    List<class_2561> method_10855();

    /** The plain string: content (translations resolved) followed by the siblings. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(method_10851().asString());
        for (class_2561 sibling : method_10855()) out.append(sibling.getString());
        return out.toString();
    }

    default class_5250 method_27661() {
        return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
    }

    default class_5250 method_27662() {
        return new class_5250(method_10851(), new ArrayList<>(), class_2583.field_24360);
    }

    default class_5481 method_30937() {
        // Builds the ordered text straight from the text tree; Text.asOrderedText goes through
        // Language.getInstance().reorder instead.
        List<class_5481> parts = new ArrayList<>();
        collect(this, class_2583.field_24360, parts);
        return class_5481.method_30742(parts);
    }

    private static void collect(class_2561 text, class_2583 parent, List<class_5481> parts) {
        class_2583 style = text.method_10866().method_27702(parent);
        parts.add(class_5481.method_30747(text.method_10851().asString(), style));
        for (class_2561 sibling : text.method_10855()) collect(sibling, style, parts);
    }

    static class_5250 method_43470(String text) {
        return new class_5250(class_8828.method_54232(text), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }

    static class_5250 method_43471(String key) {
        return method_43469(key);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, null, args), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_48321(String key, String fallback) {
        return method_48322(key, fallback);
    }

    static class_5250 method_48322(String key, String fallback, Object... args) {
        return new class_5250(new class_2588(key, fallback, args), new ArrayList<>(), class_2583.field_24360);
    }
}
