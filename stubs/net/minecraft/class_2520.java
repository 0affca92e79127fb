/** Stand-in for Minecraft's NbtElement (intermediary class_2520): one NBT value. */
package net.minecraft;

public interface class_2520 {
    /** copy: a deep copy (immutable values return themselves). */
    class_2520 method_10707();
}
