// Stand-in for Minecraft's TranslatableTextContent (class_2588); not Mojang's code.
package net.minecraft;

import java.util.Arrays;
import java.util.Objects;

public class class_2588 implements class_7417 {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public class_2588(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String method_11022() {
        return key;
    }

    public String method_48323() {
        return fallback;
    }

    public Object[] method_11023() {
        return args;
    }

    /**
     * The translation with %s / %n$s filled from the args. A key without translation or fallback
     * reads as the key, followed by its args in brackets when it has any.
     */
    @Override
    public String asString() {
        class_2477 language = class_2477.method_10517();
        String template = language.method_4678(key) ? language.method_4679(key, key) : fallback;
        if (template == null) {
            // TranslatableTextContent instead uses the key itself as the template, so no bracketed
            // args follow.
            if (args.length == 0) return key;
            StringBuilder out = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) out.append(i == 0 ? "" : ", ").append(argString(i));
            return out.append(']').toString();
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) {
                out.append(c);
                continue;
            }
            char d = template.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(argString(next++));
                i++;
            } else {
                int dollar = template.indexOf("$s", i + 1);
                String digits = dollar < 0 ? "" : template.substring(i + 1, dollar);
                if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
                    out.append(argString(Integer.parseInt(digits) - 1));
                    i = dollar + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String argString(int index) {
        // An index past the args yields an empty string here; TranslatableTextContent fails the
        // format and shows the raw template instead.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
