/** Stand-in for Minecraft's NbtString (intermediary class_2519). */
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    @Override
    public class_2519 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        // Quotes and backslashes in the value are not escaped here, unlike NbtString.
        return "\"" + value + "\"";
    }
}
