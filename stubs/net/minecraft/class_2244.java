/** Stand-in for Minecraft's BedBlock (intermediary class_2244). */
package net.minecraft;

import java.util.List;

/** A two-block bed; only the head half drops the bed. */
public class class_2244 extends class_2248 {
    public static final class_2754<class_2350> field_11177 = class_2754.method_11850("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2742> field_9967 = class_2754.method_11850("part", class_2742.class);
    public static final class_2746 field_9968 = class_2746.method_11825("occupied");

    public class_2244(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_9967, class_2742.field_12557));
    }

    @Override
    protected List<class_2769<?>> stateProperties() {
        return List.of(field_11177, field_9967, field_9968);
    }

    /**
     * A solid slab 9/16 high; Minecraft's bed shape also cuts out the gaps between the legs.
     */
    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return class_265.cuboid(0, 0, 0, 16, 9, 16);
    }

    @Override
    protected List<class_1799> drops(class_2680 state, class_5819 random) {
        return state.method_11654(field_9967) == class_2742.field_12560 ? super.drops(state, random) : List.of();
    }
}
