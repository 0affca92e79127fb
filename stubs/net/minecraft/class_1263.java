/** Stand-in for Minecraft's Inventory (intermediary class_1263). */
package net.minecraft;

/** A fixed number of stack slots. */
public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    /** Takes up to {@code amount} items out of {@code slot}. */
    class_1799 method_5434(int slot, int amount);

    void method_5447(int slot, class_1799 stack);

    void method_5431();

    /** Whether {@code stack} may go into {@code slot}. */
    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    /** The largest stack a slot holds. */
    default int method_5444() {
        return 99;
    }

    /** The largest stack of {@code stack}'s kind a slot holds. */
    default int method_58350(class_1799 stack) {
        return Math.min(method_5444(), stack.method_7914());
    }
}
