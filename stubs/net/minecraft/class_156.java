/** Stand-in for Minecraft's Util (intermediary class_156). */
package net.minecraft;

import java.util.function.LongSupplier;

public final class class_156 {
    /** Stand-in only: the clock behind {@link #method_658}; the host may swap it to control time. */
    public static volatile LongSupplier measuringTimeMs = () -> System.nanoTime() / 1_000_000L;

    private class_156() {
    }

    /** getMeasuringTimeMs: a monotonic millisecond clock. */
    public static long method_658() {
        return measuringTimeMs.getAsLong();
    }
}
