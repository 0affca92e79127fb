/** Stand-in for Minecraft's MapState (intermediary class_22). */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The area and the 128x128 colours of a filled map. */
public class class_22 {
    /** Map states by map id; the host (or its cartography) fills and clears this store. */
    public static final Map<Integer, class_22> STATES = new ConcurrentHashMap<>();

    public final int field_116;
    public final int field_115;
    public final byte field_119;
    public final class_5321<class_1937> field_118;
    public byte[] field_122 = new byte[128 * 128];

    public class_22(int centerX, int centerZ, byte scale, class_5321<class_1937> dimension) {
        this.field_116 = centerX;
        this.field_115 = centerZ;
        this.field_119 = scale;
        this.field_118 = dimension;
    }
}
