/** Stand-in for Minecraft's LootableContainerBlockEntity (intermediary class_2621): a block entity with slots. */
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class class_2621 extends class_2586 implements class_1263 {
    private static final Codec<Map<String, class_1799>> ITEMS_CODEC =
            Codec.unboundedMap(Codec.STRING, class_1799.field_24671);

    private final class_1799[] slots;

    protected class_2621(class_2591<?> type, class_2338 pos, class_2680 state, int size) {
        super(type, pos, state);
        slots = new class_1799[size];
        Arrays.fill(slots, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return slots.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Unlike the game, this stub does not cap the stack's count to the slot's maximum.
        slots[slot] = stack;
        method_5431();
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        if (slots[slot].method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = slots[slot].method_7971(amount);
        method_5431();
        return taken;
    }

    /** Saved as {"slot index": stack} for the non-empty slots. */
    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        Arrays.fill(slots, class_1799.field_8037);
        view.method_71426("Items", ITEMS_CODEC).ifPresent(items -> items.forEach((slot, stack) -> {
            int index = Integer.parseInt(slot);
            if (index >= 0 && index < slots.length) {
                slots[index] = stack;
            }
        }));
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        Map<String, class_1799> items = new HashMap<>();
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].method_7960()) {
                // The game saves Items as a list of stacks, each holding a Slot byte.
                items.put(Integer.toString(i), slots[i]);
            }
        }
        view.method_71468("Items", ITEMS_CODEC, items);
    }
}
