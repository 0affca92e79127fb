/** Stand-in for Minecraft's PersistentState (intermediary class_18). */
package net.minecraft;

public abstract class class_18 {
    /** Saving writes every kept state, so there is nothing to flag. */
    public void method_80() {
    }

    public void method_78(boolean dirty) {
    }
}
