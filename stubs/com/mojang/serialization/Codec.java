/** Stand-in for DataFixerUpper's Codec: encodes and decodes values of A through any DynamicOps. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };
    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };
    /**
     * INT and LONG write through createNumeric. DataFixerUpper's INT and LONG codecs call
     * createInt and createLong, which a format can override to keep the exact number type.
     */
    PrimitiveCodec<Integer> INT = numeric(Number::intValue);
    PrimitiveCodec<Long> LONG = numeric(Number::longValue);
    PrimitiveCodec<IntStream> INT_STREAM = new PrimitiveCodec<>() {
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input);
        }

        public <T> T write(DynamicOps<T> ops, IntStream value) {
            return ops.createIntList(value);
        }
    };

    private static <N extends Number> PrimitiveCodec<N> numeric(Function<Number, N> convert) {
        return new PrimitiveCodec<>() {
            public <T> DataResult<N> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            public <T> T write(DynamicOps<T> ops, N value) {
                return ops.createNumeric(value);
            }
        };
    }

    /**
     * On any error the value is dropped and only the joined messages remain. DataFixerUpper's map
     * and list codecs can still return the decoded part as a partial result alongside the error.
     */
    private static <R> DataResult<R> collect(List<String> errors, R value) {
        return errors.isEmpty() ? DataResult.success(value) : DataResult.error(() -> String.join("; ", errors));
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<String> string(int minLength, int maxLength) {
        return STRING.validate(s -> s.length() >= minLength && s.length() <= maxLength ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" has length " + s.length()
                        + ", expected range [" + minLength + "-" + maxLength + "]"));
    }

    /** A map with keys of any string-encoded type. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(e -> {
                        DataResult<K> k = keyCodec.parse(ops, e.getFirst()).ifError(er -> errors.add(er.message()));
                        DataResult<V> v = elementCodec.parse(ops, e.getSecond()).ifError(er -> errors.add(er.message()));
                        if (k.isSuccess() && v.isSuccess() && map.putIfAbsent(k.getOrThrow(), v.getOrThrow()) != null) {
                            errors.add("Duplicate entry for key: '" + k.getOrThrow() + "'");
                        }
                    });
                    return collect(errors, Pair.of(Collections.unmodifiableMap(map), input));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                input.forEach((key, value) -> {
                    DataResult<T> k = keyCodec.encodeStart(ops, key).flatMap(t -> ops.getStringValue(t).map(s -> t))
                            .ifError(er -> errors.add("Map key " + key + ": " + er.message()));
                    DataResult<T> v = elementCodec.encodeStart(ops, value).ifError(er -> errors.add(er.message()));
                    if (k.isSuccess() && v.isSuccess()) {
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                });
                return errors.isEmpty() ? ops.mergeToMap(prefix, out) : collect(errors, prefix);
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> Pair.of((S) s, input)));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        return listOf(0, maxSize);
    }

    /** A list of {@code minSize..maxSize} elements; a bad element or size fails the whole list. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        Codec<A> element = this;
        return new Codec<>() {
            private Optional<String> sizeError(int size) {
                return size < minSize || size > maxSize ? Optional.of("List has " + size
                        + " elements, expected range [" + minSize + "-" + maxSize + "]") : Optional.empty();
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> list = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> element.parse(ops, t).ifSuccess(list::add).ifError(e -> errors.add(e.message())));
                    if (errors.isEmpty()) {
                        sizeError(list.size()).ifPresent(errors::add);
                    }
                    return collect(errors, Pair.of(List.copyOf(list), input));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                sizeError(input.size()).ifPresent(errors::add);
                input.forEach(a -> element.encodeStart(ops, a).ifSuccess(out::add).ifError(e -> errors.add(e.message())));
                return errors.isEmpty() ? ops.mergeToPrimitive(prefix, ops.createList(out.stream())) : collect(errors, prefix);
            }
        };
    }

    /** A required field {@code name}. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in map") : codec.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }
        };
    }

    /** An optional field: absent is empty, present but invalid is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }
        };
    }

    /** An optional field with a default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** Values whose map codec is chosen by a key (encoded by this codec) stored under {@code typeKey}. */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> keyCodec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T key = map.get(typeKey);
                    if (key == null) {
                        return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                    }
                    return keyCodec.parse(ops, key).flatMap(k -> codec.apply(k).decode(ops, map))
                            .map(e -> Pair.of((E) e, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A key = type.apply(input);
                RecordBuilder<T> builder = ops.mapBuilder().add(typeKey, keyCodec.encodeStart(ops, key));
                return ((MapCodec<E>) codec.apply(key)).encode(input, ops, builder).build(prefix);
            }
        };
    }
}
