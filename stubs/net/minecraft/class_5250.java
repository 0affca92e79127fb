/** Stand-in for Minecraft's MutableText (intermediary class_5250). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/** A literal or translatable text with appended siblings and formatting. */
public class class_5250 implements class_2561 {
    final @Nullable String literal;
    final @Nullable String key;
    final @Nullable String fallback;
    final Object[] args;
    final List<class_2561> siblings = new ArrayList<>();
    /**
     * Style is only a set of formatting codes here; Minecraft's Style also holds RGB colours,
     * click and hover events, insertion text and a font.
     */
    final Set<class_124> formatting = EnumSet.noneOf(class_124.class);

    class_5250(@Nullable String literal, @Nullable String key, @Nullable String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** A colour replaces the previous colour; modifiers add up. */
    public class_5250 method_27692(class_124 format) {
        if (format.method_543()) {
            formatting.removeIf(class_124::method_543);
        }
        formatting.add(format);
        return this;
    }

    public class_5250 method_27695(class_124... formats) {
        for (class_124 format : formats) {
            method_27692(format);
        }
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, fallback, args.clone());
        copy.siblings.addAll(siblings);
        copy.formatting.addAll(formatting);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Fills "%s" (in order) and "%n$s" (by position); "%%" is a percent sign. */
    private String translate() {
        String pattern = class_2477.method_10517().method_4679(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
            } else if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (pattern.charAt(i + 1) == 's') {
                out.append(arg(next++));
                i++;
            } else {
                int dollar = pattern.indexOf("$s", i);
                String index = dollar < 0 ? "" : pattern.substring(i + 1, dollar);
                if (!index.isEmpty() && index.chars().allMatch(Character::isDigit)) {
                    out.append(arg(Integer.parseInt(index) - 1));
                    i = dollar + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        // An index out of range gives an empty string here, and a stray or unknown percent
        // sequence is copied as it stands; in Minecraft either one makes formatting fail, and the
        // text then shows the whole pattern unfilled.
        if (index < 0 || index >= args.length) {
            return "";
        }
        return args[index] instanceof class_2561 text ? text.getString() : String.valueOf(args[index]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key)
                && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args)
                && t.siblings.equals(siblings) && t.formatting.equals(formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, fallback, Arrays.hashCode(args), siblings, formatting);
    }

    @Override
    public String toString() {
        String content = literal != null ? "literal{" + literal + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return content + (siblings.isEmpty() ? "" : siblings) + (formatting.isEmpty() ? "" : formatting);
    }
}
