/** Stand-in for Minecraft's PersistentState (intermediary class_18). */
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public void method_80() {
        dirty = true;
    }

    /** Whether the state changed since it was last saved. */
    public boolean method_79() {
        return dirty;
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }
}
