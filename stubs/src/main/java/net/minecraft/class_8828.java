// Stand-in for Minecraft's PlainTextContent (class_8828): literal text; not Mojang's code.
package net.minecraft;

public record class_8828(String comp_737) implements class_7417 {
    public static final class_8828 field_46625 = new class_8828("");

    public static class_8828 method_54232(String string) {
        return string.isEmpty() ? field_46625 : new class_8828(string);
    }

    @Override
    public String asString() {
        return comp_737;
    }

    @Override
    public String toString() {
        return "literal{" + comp_737 + "}";
    }
}
