/** Stand-in for Minecraft's NbtIntArray (intermediary class_2495). */
package net.minecraft;

import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] values;

    public class_2495(int[] values) {
        this.values = values;
    }

    /** getIntArray */
    public int[] method_10588() {
        return values;
    }

    @Override
    public class_2495 method_10707() {
        return new class_2495(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // For [1, 2] this prints I;[1, 2], unlike the game's SNBT text, which puts I; inside the
        // brackets.
        return "I;" + Arrays.toString(values);
    }
}
