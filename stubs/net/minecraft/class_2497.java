/** Stand-in for Minecraft's NbtInt (intermediary class_2497). */
package net.minecraft;

public record class_2497(int value) implements class_2520 {
    @Override
    public class_2497 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
