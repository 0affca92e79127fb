/** Stand-in for Minecraft's PlayerInventory (intermediary class_1661). */
package net.minecraft;

/**
 * The 36 main slots (0-8 the hotbar) and the selected hotbar slot. Worn and off-hand stacks are the player's
 * equipment, not part of it here.
 */
public class class_1661 implements class_1263 {
    private final class_2371<class_1799> main = class_2371.method_10213(36, class_1799.field_8037);
    private int selectedSlot;

    public class_2371<class_1799> method_67533() {
        return main;
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        }
        selectedSlot = slot;
    }

    /** The stack in the selected hotbar slot (the main hand). */
    public class_1799 getSelectedStack() {
        return main.get(selectedSlot);
    }

    @Override
    public int method_5439() {
        return main.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return main.get(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        main.set(slot, stack);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = main.get(slot);
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            main.set(slot, class_1799.field_8037);
        }
        return taken;
    }

    @Override
    public void method_5431() {
    }

    /**
     * Moves {@code stack} in: onto the selected stack, then other matching stacks, then empty slots. The stack
     * keeps what did not fit; returns whether all of it fit.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = -1; i < main.size() && !stack.method_7960(); i++) {
                if (i < 0 && pass == 1) {
                    continue;
                }
                int slot = i < 0 ? selectedSlot : i;
                class_1799 held = main.get(slot);
                if (pass == 0 && !held.method_7960() && class_1799.method_31577(held, stack)) {
                    int moved = Math.min(stack.method_7947(), method_58350(held) - held.method_7947());
                    if (moved > 0) {
                        held.method_7933(moved);
                        stack.method_7934(moved);
                    }
                } else if (pass == 1 && held.method_7960()) {
                    main.set(slot, stack.method_7971(method_58350(stack)));
                }
            }
        }
        return stack.method_7960();
    }
}
