/** Stand-in for DataFixerUpper's DynamicOps: how to build and read values of one format T (JSON, NBT). */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    DataResult<MapLike<T>> getMap(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default T createIntList(IntStream values) {
        // Each element goes through createNumeric. DataFixerUpper's default calls createInt for
        // each element, and a format may override that.
        return createList(values.mapToObj(this::createNumeric));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<DataResult<Number>> numbers = stream.map(this::getNumberValue).toList();
            return numbers.stream().allMatch(DataResult::isSuccess)
                    ? DataResult.success(numbers.stream().mapToInt(n -> n.getOrThrow().intValue()))
                    : DataResult.error(() -> "Some elements are not ints: " + input);
        });
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        return prefix.equals(empty()) ? DataResult.success(value)
                : DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix);
    }

    default DataResult<T> mergeToMap(T prefix, Map<T, T> values) {
        if (prefix.equals(empty())) {
            return DataResult.success(createMap(values));
        }
        return getMapValues(prefix).map(old -> {
            Map<T, T> merged = new LinkedHashMap<>();
            old.forEach(p -> merged.put(p.getFirst(), p.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    /** Rebuilds {@code input} in another format: maps, lists, strings, numbers and booleans. */
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper declares convertTo abstract, so each format supplies its own. This
        // default probes map, list, string, number and boolean in that order, and falls back to
        // out.empty() when none of them reads the value.
        if (out == this) {
            return (U) input;
        }
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return out.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(out, p.getFirst()), convertTo(out, p.getSecond()))));
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().map(e -> convertTo(out, e)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return out.createNumeric(number.getOrThrow());
        }
        return getBooleanValue(input).map(out::createBoolean).result().orElseGet(out::empty);
    }
}
