/** Stand-in for Minecraft's Block (intermediary class_2248). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class class_2248 extends class_4970 implements class_1935 {
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        List<class_2769<?>> properties = new ArrayList<>(stateProperties());
        properties.sort(Comparator.comparing(class_2769::method_11899));
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        properties.forEach(property -> values.put(property, property.method_11898().iterator().next()));
        defaultState = new class_2680(this, values);
    }

    /** Stand-in for appendProperties: the state properties of this block; each starts at its first value. */
    protected List<class_2769<?>> stateProperties() {
        return List.of();
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public class_1792 method_8389() {
        return class_1792.BLOCK_ITEMS.getOrDefault(this, class_1802.field_8162);
    }

    /** The id from the settings' registry key, or else the registered id. */
    private @Nullable class_2960 id() {
        return field_23155.registryKey != null ? field_23155.registryKey.method_29177()
                : class_7923.field_41175.method_10221(this);
    }

    public String method_9539() {
        class_2960 id = id();
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(method_9539());
    }

    /** What breaking the block yields; randomness comes from the world. */
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos,
            @Nullable class_2586 blockEntity, @Nullable class_1297 entity, class_1799 tool) {
        return state.method_26204().drops(state, world.method_8409());
    }

    /** Stand-in for the block's loot table: its own item, or the settings' replacement, or nothing. */
    protected List<class_1799> drops(class_2680 state, class_5819 random) {
        if (field_23155.dropsNothing) {
            return List.of();
        }
        class_1792 item = field_23155.drops != null ? field_23155.drops.get().method_8389() : method_8389();
        return item == class_1802.field_8162 ? List.of() : List.of(new class_1799(item));
    }

    @Override
    public String toString() {
        return "Block{" + id() + "}";
    }
}
