/** Stand-in for Minecraft's ChestBlock (intermediary class_2281). */
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.List;

public class class_2281 extends class_2237 {
    public static final MapCodec<class_2281> CODEC = method_54094(class_2281::new);
    public static final class_2754<class_2350> field_10768 = class_2754.method_11850("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);

    public class_2281(class_4970.class_2251 settings) {
        super(settings);
    }

    /**
     * Only facing exists here; Minecraft's chest also has type (single, left, right) and
     * waterlogged properties.
     */
    @Override
    protected List<class_2769<?>> stateProperties() {
        return List.of(field_10768);
    }

    @Override
    protected MapCodec<class_2281> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2595(pos, state);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return class_265.cuboid(1, 0, 1, 15, 14, 15);
    }
}
