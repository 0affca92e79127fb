/** Stand-in for Minecraft's SimpleInventory (intermediary class_1277). */
package net.minecraft;

/**
 * The stack-moving helpers go through {@link #method_5438} and {@link #method_5447}, so subclasses may redirect
 * the slots.
 */
public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        method_5431();
    }

    /**
     * Empty in this stub; SimpleInventory's markDirty also notifies the listeners added to it, and
     * this stub keeps no listeners.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            method_5447(slot, class_1799.field_8037);
        }
        method_5431();
        return taken;
    }

    /** Merges {@code stack} into matching stacks, then empty slots; returns what did not fit. */
    public class_1799 method_5491(class_1799 stack) {
        class_1799 rest = stack.method_7972();
        for (int pass = 0; pass < 2; pass++) {
            for (int slot = 0; slot < method_5439() && !rest.method_7960(); slot++) {
                class_1799 held = method_5438(slot);
                if (pass == 0 && !held.method_7960() && class_1799.method_31577(held, rest)) {
                    int moved = Math.min(rest.method_7947(), method_58350(held) - held.method_7947());
                    if (moved > 0) {
                        held.method_7933(moved);
                        rest.method_7934(moved);
                        method_5447(slot, held);
                    }
                } else if (pass == 1 && held.method_7960()) {
                    method_5447(slot, rest.method_7971(method_58350(rest)));
                }
            }
        }
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }

    /** Whether at least part of {@code stack} would fit. */
    public boolean method_27070(class_1799 stack) {
        for (int slot = 0; slot < method_5439(); slot++) {
            class_1799 held = method_5438(slot);
            if (held.method_7960() || class_1799.method_31577(held, stack) && held.method_7947() < method_58350(held)) {
                return true;
            }
        }
        return false;
    }
}
