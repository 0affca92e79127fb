/** Stand-in for Minecraft's EntityRenderState (intermediary class_10017). */
package net.minecraft;

/** What a renderer reads about an entity for one frame. */
public class class_10017 {
    /** age, in ticks plus the frame's tick delta */
    public float field_53328;
}
