/** Stand-in for Minecraft's VillagerEntityRenderState (intermediary class_10080). */
package net.minecraft;

/** Not final: a mixin adds the soldier's gear to it. */
public class class_10080 extends class_10427 {
    /** headRolling */
    public boolean field_53605;
}
