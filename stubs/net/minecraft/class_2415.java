/** Stand-in for Minecraft's BlockMirror (intermediary class_2415). */
package net.minecraft;

import com.mojang.serialization.Codec;

/** LEFT_RIGHT swaps north and south (negates z); FRONT_BACK swaps west and east (negates x). */
public enum class_2415 implements class_3542 {
    field_11302("none"),
    field_11300("left_right"),
    field_11301("front_back");

    public static final Codec<class_2415> field_39311 = class_3542.method_28140(class_2415::values);

    private final String name;

    class_2415(String name) {
        this.name = name;
    }

    public class_2350 method_10343(class_2350 direction) {
        if (this == field_11300 && direction.method_10165() != 0 || this == field_11301 && direction.method_10148() != 0) {
            return direction.method_10153();
        }
        return direction;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
