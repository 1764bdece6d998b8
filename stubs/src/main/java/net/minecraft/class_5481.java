// Stand-in for Minecraft's OrderedText (class_5481): styled characters in order; not Mojang's code.
package net.minecraft;

import java.util.List;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);

    /** styledForwardsVisitedString. */
    static class_5481 method_30747(String text, class_2583 style) {
        return visitor -> {
            for (int i = 0; i < text.length(); ) {
                // A lone surrogate is passed on as is; the game's visitor passes U+FFFD in its
                // place.
                int cp = text.codePointAt(i);
                if (!visitor.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** concat. */
    static class_5481 method_30742(List<class_5481> parts) {
        return visitor -> {
            for (class_5481 part : parts) {
                if (!part.accept(visitor)) return false;
            }
            return true;
        };
    }
}
