/** Stand-in for Minecraft's BarrelBlock (intermediary class_3708). */
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.List;

/**
 * Opens no screen on use, unlike Minecraft's barrel.
 */
public class class_3708 extends class_2237 {
    public static final MapCodec<class_3708> CODEC = method_54094(class_3708::new);
    public static final class_2754<class_2350> field_16320 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2746 field_18006 = class_2746.method_11825("open");

    public class_3708(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_16320, class_2350.field_11043));
    }

    @Override
    protected List<class_2769<?>> stateProperties() {
        return List.of(field_16320, field_18006);
    }

    @Override
    protected MapCodec<class_3708> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_3719(pos, state);
    }
}
