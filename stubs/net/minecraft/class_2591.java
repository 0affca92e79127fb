/** Stand-in for Minecraft's BlockEntityType (intermediary class_2591). */
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public class class_2591<T extends class_2586> {
    public static final class_2591<class_2595> field_11914 = register("chest", class_2595::new, class_2246.field_10034);
    public static final class_2591<class_3719> field_16411 = register("barrel", class_3719::new, class_2246.field_16328);

    /**
     * The factory and blocks are discarded here; the game's type keeps both.
     */
    public class_2591(BiFunction<class_2338, class_2680, ? extends T> factory, Set<class_2248> blocks) {
    }

    private static <T extends class_2586> class_2591<T> register(String id,
            BiFunction<class_2338, class_2680, ? extends T> factory, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41181, class_2960.method_60656(id),
                new class_2591<>(factory, Set.of(block)));
    }
}
