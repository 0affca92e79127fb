/** Stand-in for Minecraft's FluidState (intermediary class_3610). */
package net.minecraft;

public final class class_3610 {
    /** Stand-in only: no fluid (what most blocks hold). */
    public static final class_3610 EMPTY = new class_3610(true);
    /** Stand-in only: still water. */
    public static final class_3610 WATER = new class_3610(false);

    private final boolean empty;

    private class_3610(boolean empty) {
        this.empty = empty;
    }

    public boolean method_15769() {
        return empty;
    }
}
