/** Stand-in for Minecraft's BlockRotation (intermediary class_2470). */
package net.minecraft;

import com.mojang.serialization.Codec;

/** Quarter turns clockwise around the vertical axis, seen from above. */
public enum class_2470 implements class_3542 {
    field_11467("none"),
    field_11463("clockwise_90"),
    field_11464("180"),
    field_11465("counterclockwise_90");

    public static final Codec<class_2470> field_39313 = class_3542.method_28140(class_2470::values);

    private final String name;

    class_2470(String name) {
        this.name = name;
    }

    public class_2470 method_10501(class_2470 other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    public class_2350 method_10503(class_2350 direction) {
        class_2350 turned = direction;
        // The game returns up and down unchanged for every rotation; here they go through
        // method_10170 like the horizontal directions.
        for (int i = 0; i < ordinal(); i++) {
            turned = turned.method_10170();
        }
        return turned;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
