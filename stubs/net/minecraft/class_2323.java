/** Stand-in for Minecraft's DoorBlock (intermediary class_2323). */
package net.minecraft;

import java.util.List;

/** A two-block door; a thin panel that swings when open; only the lower half drops the door. */
public class class_2323 extends class_2248 {
    public static final class_2754<class_2350> field_10938 = class_2754.method_11850("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2756> field_10946 = class_2754.method_11850("half", class_2756.class);
    public static final class_2746 field_10945 = class_2746.method_11825("open");

    public class_2323(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10946, class_2756.field_12607));
    }

    /**
     * Minecraft's door also has hinge and powered properties, which this stub lacks.
     */
    @Override
    protected List<class_2769<?>> stateProperties() {
        return List.of(field_10938, field_10946, field_10945);
    }

    /**
     * With no hinge property, an open door always takes the shape of a left-hinged door; Minecraft
     * uses the opposite side for right hinges.
     */
    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        class_2350 facing = state.method_11654(field_10938);
        return panel(state.method_11654(field_10945) ? facing.method_10160() : facing.method_10153());
    }

    /** A 3/16 thick panel against the given side of the block. */
    static class_265 panel(class_2350 side) {
        return switch (side) {
            case field_11043 -> class_265.cuboid(0, 0, 0, 16, 16, 3);
            case field_11035 -> class_265.cuboid(0, 0, 13, 16, 16, 16);
            case field_11039 -> class_265.cuboid(0, 0, 0, 3, 16, 16);
            default -> class_265.cuboid(13, 0, 0, 16, 16, 16);
        };
    }

    @Override
    protected List<class_1799> drops(class_2680 state, class_5819 random) {
        return state.method_11654(field_10946) == class_2756.field_12607 ? super.drops(state, random) : List.of();
    }
}
