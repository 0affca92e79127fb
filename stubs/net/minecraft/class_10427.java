/** Stand-in for Minecraft's ItemHolderEntityRenderState (intermediary class_10427). */
package net.minecraft;

/** A living entity's state that may show a held item; the item itself is not carried here. */
public class class_10427 extends class_10042 {
}
