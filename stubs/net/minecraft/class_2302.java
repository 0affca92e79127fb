/** Stand-in for Minecraft's CropBlock (intermediary class_2302). */
package net.minecraft;

import java.util.List;
import java.util.function.Supplier;

/** A crop growing through ages 0..7; its item is the seed, a mature crop also yields its produce. */
public class class_2302 extends class_2248 {
    public static final class_2758 field_10835 = class_2758.method_11867("age", 0, 7);

    private final Supplier<? extends class_1935> produce;

    public class_2302(class_4970.class_2251 settings, Supplier<? extends class_1935> produce) {
        super(settings);
        this.produce = produce;
    }

    @Override
    protected List<class_2769<?>> stateProperties() {
        return List.of(field_10835);
    }

    public int method_9827() {
        return 7;
    }

    public boolean method_9825(class_2680 state) {
        return state.method_11654(field_10835) >= method_9827();
    }

    /** Mature: the produce and one to three seeds; otherwise one seed. */
    @Override
    protected List<class_1799> drops(class_2680 state, class_5819 random) {
        class_1792 seeds = method_8389();
        if (!method_9825(state)) {
            return seeds == class_1802.field_8162 ? List.of() : List.of(new class_1799(seeds));
        }
        return List.of(new class_1799(produce.get()), new class_1799(seeds, 1 + random.method_43048(3)));
    }
}
