/** Stand-in for Minecraft's PacketCodec (intermediary class_9139). */
package net.minecraft;

import com.mojang.datafixers.util.Function11;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.datafixers.util.Function8;
import com.mojang.datafixers.util.Function9;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Reads and writes a value on a buffer. */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** Stand-in for PacketCodec.ResultFunction: turns a codec into a codec of a derived type. */
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }

    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return method_56437((buf, value) -> encode(buf, from.apply(value)), buf -> to.apply(decode(buf)));
    }

    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> function) {
        return function.apply(this);
    }

    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    /** Writes nothing and always reads {@code value}; encoding anything else is an error. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, given) -> {
            if (!Objects.equals(given, value)) {
                throw new IllegalStateException("Can't encode '" + given + "', expected '" + value + "'");
            }
        }, buf -> value);
    }

    /** Encodes each (codec, getter) pair of {@code pairs} in order. */
    @SuppressWarnings("unchecked")
    private static <B, C> void write(B buf, C value, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            ((class_9139<B, Object>) pairs[i]).encode(buf, ((Function<C, Object>) pairs[i + 1]).apply(value));
        }
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1,
            Function<T1, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1), b -> to.apply(c1.decode(b)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2), b -> to.apply(c1.decode(b), c2.decode(b)));
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b)));
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, Function4<T1, T2, T3, T4, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5, Function<C, T5> f5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4, c5, f5),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(class_9139<? super B, T1> c1,
            Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3,
            Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5,
            Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6,
            Function6<T1, T2, T3, T4, T5, T6, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4, c5, f5, c6, f6),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7> class_9139<B, C> method_64265(class_9139<? super B, T1> c1,
            Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3,
            Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5,
            Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6, class_9139<? super B, T7> c7,
            Function<C, T7> f7, Function7<T1, T2, T3, T4, T5, T6, T7, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4, c5, f5, c6, f6, c7, f7),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b),
                        c7.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8> class_9139<B, C> method_65036(class_9139<? super B, T1> c1,
            Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3,
            Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5,
            Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6, class_9139<? super B, T7> c7,
            Function<C, T7> f7, class_9139<? super B, T8> c8, Function<C, T8> f8,
            Function8<T1, T2, T3, T4, T5, T6, T7, T8, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4, c5, f5, c6, f6, c7, f7, c8, f8),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b),
                        c7.decode(b), c8.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> class_9139<B, C> method_67079(class_9139<? super B, T1> c1,
            Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3,
            Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5,
            Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6, class_9139<? super B, T7> c7,
            Function<C, T7> f7, class_9139<? super B, T8> c8, Function<C, T8> f8, class_9139<? super B, T9> c9,
            Function<C, T9> f9, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> to) {
        return method_56437(
                (b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4, c5, f5, c6, f6, c7, f7, c8, f8, c9, f9),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b),
                        c7.decode(b), c8.decode(b), c9.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> class_9139<B, C> method_71952(
            class_9139<? super B, T1> c1, Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4,
            class_9139<? super B, T5> c5, Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6,
            class_9139<? super B, T7> c7, Function<C, T7> f7, class_9139<? super B, T8> c8, Function<C, T8> f8,
            class_9139<? super B, T9> c9, Function<C, T9> f9, class_9139<? super B, T10> c10, Function<C, T10> f10,
            class_9139<? super B, T11> c11, Function<C, T11> f11,
            Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, C> to) {
        return method_56437((b, v) -> write(b, v, c1, f1, c2, f2, c3, f3, c4, f4, c5, f5, c6, f6, c7, f7, c8, f8, c9,
                        f9, c10, f10, c11, f11),
                b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b),
                        c7.decode(b), c8.decode(b), c9.decode(b), c10.decode(b), c11.decode(b)));
    }
}
