/** Stand-in for Minecraft's LeavesBlock (intermediary class_2397). */
package net.minecraft;

import java.util.List;
import java.util.function.Supplier;

/** Leaves drop their sapling one time in twenty, and nothing otherwise. */
public class class_2397 extends class_2248 {
    private final Supplier<? extends class_1935> sapling;

    public class_2397(class_4970.class_2251 settings, Supplier<? extends class_1935> sapling) {
        super(settings);
        this.sapling = sapling;
    }

    @Override
    protected List<class_1799> drops(class_2680 state, class_5819 random) {
        return random.method_43057() < 0.05F ? List.of(new class_1799(sapling.get())) : List.of();
    }
}
