/** Stand-in for Minecraft's EntityAttribute (intermediary class_1320). */
package net.minecraft;

public class class_1320 {
    private final double fallback;

    public class_1320(double fallback) {
        this.fallback = fallback;
    }

    /** The base value an entity gets unless its kind sets another. */
    public double method_26829() {
        return fallback;
    }
}
