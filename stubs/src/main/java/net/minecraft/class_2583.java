// Stand-in for Minecraft's Style (class_2583): immutable text style; not Mojang's code.
package net.minecraft;

/**
 * Carries no click or hover event, unlike Style, so withParent and the withers handle only these
 * eight fields.
 */
public record class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                         Boolean obfuscated, String insertion, class_2960 font) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    public class_5251 method_10973() { return color; }
    public String method_10955() { return insertion; }
    public class_2960 method_27708() { return font; }

    public boolean method_10967() {
        return this.equals(field_24360);
    }

    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c, bold, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_27703(formatting == null ? null : class_5251.method_27718(formatting));
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10982(Boolean v) {
        return new class_2583(color, v, italic, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_10978(Boolean v) {
        return new class_2583(color, bold, v, underlined, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_30938(Boolean v) {
        return new class_2583(color, bold, italic, v, strikethrough, obfuscated, insertion, font);
    }

    public class_2583 method_36140(Boolean v) {
        return new class_2583(color, bold, italic, underlined, v, obfuscated, insertion, font);
    }

    public class_2583 method_36141(Boolean v) {
        return new class_2583(color, bold, italic, underlined, strikethrough, v, insertion, font);
    }

    public class_2583 method_10975(String v) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, v, font);
    }

    public class_2583 method_27704(class_2960 v) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, insertion, v);
    }

    /** withFormatting: a colour sets the colour, a modifier sets its flag, reset clears the style. */
    public class_2583 method_27706(class_124 f) {
        return switch (f) {
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            case field_1073 -> method_30938(true);
            case field_1055 -> method_36140(true);
            case field_1051 -> method_36141(true);
            case field_1070 -> field_24360;
            default -> method_10977(f);
        };
    }

    /** withParent: this style, with unset values taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        if (this == field_24360) return parent;
        if (parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
    }
}
