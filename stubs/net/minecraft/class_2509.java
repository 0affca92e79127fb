/** Stand-in for Minecraft's NbtOps (intermediary class_2509): the DynamicOps over NBT values. */
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    @Override
    public class_2520 empty() {
        return class_2491.field_21033;
    }

    @Override
    public class_2520 createNumeric(Number value) {
        // Integers, shorts, longs and bytes keep an integral tag, and whole numbers of other types
        // become long tags; the game's NbtOps makes a double tag from any number.
        return switch (value) {
            case Integer i -> new class_2497(i);
            case Short s -> new class_2497(s);
            case Long l -> new class_2503(l);
            case Byte b -> new class_2481(b);
            default -> value.doubleValue() % 1 == 0 ? new class_2503(value.longValue()) : new class_2489(value.doubleValue());
        };
    }

    @Override
    public class_2520 createBoolean(boolean value) {
        return new class_2481((byte) (value ? 1 : 0));
    }

    @Override
    public class_2520 createString(String value) {
        return new class_2519(value);
    }

    @Override
    public class_2520 createList(Stream<class_2520> values) {
        class_2499 list = new class_2499();
        values.forEach(list::add);
        return list;
    }

    @Override
    public class_2520 createIntList(IntStream values) {
        return new class_2495(values.toArray());
    }

    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> entries) {
        class_2487 compound = new class_2487();
        entries.forEach(p -> {
            if (!(p.getFirst() instanceof class_2519(String key))) {
                throw new IllegalArgumentException("Map key is not a string: " + p.getFirst());
            }
            compound.method_10566(key, p.getSecond());
        });
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        // Only these four tag types yield a number here; in the game any numeric tag, short and
        // float included, does.
        return switch (input) {
            case class_2497 n -> DataResult.success(n.value());
            case class_2503 n -> DataResult.success(n.value());
            case class_2481 n -> DataResult.success(n.value());
            case class_2489 n -> DataResult.success(n.value());
            default -> DataResult.error(() -> "Not a number: " + input);
        };
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519(String value) ? DataResult.success(value)
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        // Only lists and int arrays stream here; in the game byte and long arrays stream too.
        return switch (input) {
            case class_2499 list -> DataResult.success(list.stream());
            case class_2495 array -> DataResult.success(Arrays.stream(array.method_10588()).mapToObj(class_2497::new));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<IntStream> getIntStream(class_2520 input) {
        return input instanceof class_2495 array ? DataResult.success(Arrays.stream(array.method_10588()))
                : DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<Stream<Pair<class_2520, class_2520>>> getMapValues(class_2520 input) {
        return input instanceof class_2487 c
                ? DataResult.success(c.method_10541().stream().map(k -> Pair.of(new class_2519(k), c.method_10580(k))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<MapLike<class_2520>> getMap(class_2520 input) {
        return input instanceof class_2487 c ? DataResult.success(c::method_10580) : DataResult.error(() -> "Not a map: " + input);
    }
}
