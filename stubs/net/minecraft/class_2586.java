/** Stand-in for Minecraft's BlockEntity (intermediary class_2586). */
package net.minecraft;

/** Extra data stored at one block position. */
public abstract class class_2586 {
    private final class_2338 pos;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
    }

    public class_2338 method_11016() {
        return pos;
    }

    /** Chunk save bookkeeping is not simulated, so there is nothing to flag. */
    public void method_5431() {
    }

    protected void method_11014(class_11368 view) {
    }

    protected void method_11007(class_11372 view) {
    }

    /** Stand-in: loads saved data (the game's read), for the host's saving. */
    public final void readFrom(class_11368 view) {
        method_11014(view);
    }

    /** Stand-in: saves this block entity's data, for the host's saving. */
    public final void writeTo(class_11372 view) {
        method_11007(view);
    }
}
