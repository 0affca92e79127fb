/** Stand-in for Minecraft's BlockArgumentParser (intermediary class_2259). */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Block state strings: "namespace:id[name=value,...]"; the namespace defaults to "minecraft". */
public final class class_2259 {
    private class_2259() {
    }

    public static String method_9685(class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        StringBuilder out = new StringBuilder(String.valueOf(id));
        Map<class_2769<?>, Comparable<?>> values = state.method_11656();
        if (!values.isEmpty()) {
            out.append(values.entrySet().stream().map(e -> e.getKey().method_11899() + "=" + name(e.getKey(), e.getValue()))
                    .collect(Collectors.joining(",", "[", "]")));
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    /** Parses a block state; unknown blocks or properties, bad values and trailing text are errors. */
    public static class_7211 method_41957(class_7225<class_2248> blocks, String input, boolean allowNbt)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw fail(reader, reader.canRead() && reader.peek() == '#' ? "Tags aren't allowed here" : "Expected a block id");
        }
        class_2960 id = class_2960.method_12829(input.substring(start, reader.getCursor()));
        if (id == null) {
            throw fail(reader, "Invalid block id '" + input.substring(start, reader.getCursor()) + "'");
        }
        class_2680 state = blocks.method_46746(class_5321.method_29179(class_7924.field_41254, id))
                .orElseThrow(() -> fail(reader, "Unknown block type '" + id + "'")).comp_349().method_9564();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            Set<String> seen = new HashSet<>();
            while (reader.canRead() && reader.peek() != ']') {
                String name = token(reader);
                class_2769<?> property = state.method_11656().keySet().stream()
                        .filter(p -> p.method_11899().equals(name)).findFirst().orElse(null);
                if (property == null) {
                    throw fail(reader, "Block " + id + " does not have property '" + name + "'");
                }
                if (!seen.add(name)) {
                    throw fail(reader, "Property '" + name + "' can only be set once for block " + id);
                }
                expect(reader, '=');
                state = with(state, property, token(reader), reader);
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            expect(reader, ']');
        }
        // NBT is never parsed here: even when allowNbt is true, a '{' ends in the trailing-data
        // error, whereas Minecraft reads it into the result. For the same reason, the result holds
        // only the block state.
        if (reader.canRead()) {
            throw fail(reader, reader.peek() == '{' && !allowNbt ? "NBT tags are not allowed here"
                    : "Unexpected trailing data '" + reader.getRemaining() + "'");
        }
        return new class_7211(state);
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value,
            StringReader reader) throws CommandSyntaxException {
        T parsed = property.method_11900(value).orElse(null);
        if (parsed == null) {
            throw fail(reader, "Block property '" + property.method_11899() + "' cannot be '" + value + "'");
        }
        return state.method_11657(property, parsed);
    }

    private static String token(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && "=,]".indexOf(reader.peek()) < 0) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor()).trim();
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != c) {
            throw fail(reader, "Expected '" + c + "'");
        }
        reader.skip();
    }

    private static CommandSyntaxException fail(StringReader reader, String message) {
        return new SimpleCommandExceptionType(class_2561.method_43470(message)).createWithContext(reader);
    }

    /** Stand-in for BlockArgumentParser.BlockResult (intermediary class_7211). */
    public record class_7211(class_2680 comp_622) {
    }
}
