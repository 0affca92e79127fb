/** Stand-in for Minecraft's NbtList (intermediary class_2499): a mutable list of NBT values. */
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return values.set(index, Objects.requireNonNull(element));
    }

    @Override
    public void add(int index, class_2520 element) {
        values.add(index, Objects.requireNonNull(element));
    }

    @Override
    public class_2520 remove(int index) {
        return values.remove(index);
    }

    /** The element at {@code index}. */
    public class_2520 method_10534(int index) {
        return get(index);
    }

    /** streamCompounds: the compound elements, others skipped. */
    public Stream<class_2487> method_68589() {
        return values.stream().filter(class_2487.class::isInstance).map(class_2487.class::cast);
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        values.forEach(v -> copy.add(v.method_10707()));
        return copy;
    }
}
