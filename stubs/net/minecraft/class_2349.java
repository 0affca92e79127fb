/** Stand-in for Minecraft's FenceGateBlock (intermediary class_2349). */
package net.minecraft;

import java.util.List;

/** A gate across the block, fence-high when closed and passable when open. */
public class class_2349 extends class_2248 {
    public static final class_2754<class_2350> field_11177 = class_2754.method_11850("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2746 field_11026 = class_2746.method_11825("open");

    public class_2349(class_4970.class_2251 settings) {
        super(settings);
    }

    /**
     * Minecraft's fence gate also has in_wall and powered properties, which this stub lacks.
     */
    @Override
    protected List<class_2769<?>> stateProperties() {
        return List.of(field_11177, field_11026);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        if (state.method_11654(field_11026)) {
            return class_265.empty();
        }
        return state.method_11654(field_11177).method_10165() != 0 ? class_265.cuboid(0, 0, 6, 16, 24, 10)
                : class_265.cuboid(6, 0, 0, 10, 24, 16);
    }
}
