/** Stand-in for Minecraft's HitResult (intermediary class_239). */
package net.minecraft;

public abstract class class_239 {
    protected class_239(class_243 pos) {
    }

    public abstract class_240 method_17783();

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        /** MISS */
        field_1333,
        /** BLOCK */
        field_1332,
        /** ENTITY */
        field_1331
    }
}
