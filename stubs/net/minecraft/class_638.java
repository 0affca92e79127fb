/** Stand-in for Minecraft's ClientWorld (intermediary class_638). */
package net.minecraft;

/** The client's copy of a world: a plain world flagged as client side, filled by the host. */
public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }
}
