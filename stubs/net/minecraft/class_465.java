/** Stand-in for Minecraft's HandledScreen (intermediary class_465). */
package net.minecraft;

/** A container screen: the size of its centred background. */
public abstract class class_465<T extends class_1703> extends class_437 {
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;

    protected class_465(T handler, class_2561 title) {
        super(title);
    }
}
