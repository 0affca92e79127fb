package mc.mental.storage;

import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1799;

/**
 * Moves stacks between two containers.
 *
 * <p>Re-implements the merge rules against the public container API and touches only the
 * containers it is handed. Transfers never load anything.
 */
public final class ContainerTransfer {

    private ContainerTransfer() {
    }

    /**
     * Inserts {@code stack} into {@code target}, merging with matching stacks first, then filling
     * empty slots. Returns the leftover (empty when everything fit).
     */
    public static class_1799 insert(class_1263 target, class_1799 stack) {
        // All decrements go to remaining; stack is only read, so comparing its count with
        // remaining at the end tells whether anything went in.
        class_1799 remaining = stack.method_7972();

        // Top up existing stacks of the same item first, then fill empty slots.
        for (int i = 0; i < target.method_5439() && !remaining.method_7960(); i++) {
            class_1799 existing = target.method_5438(i);
            // Skips empty slots, stacks that do not match, and slots that refuse remaining. Empty
            // slots are left for the second pass.
            if (existing.method_7960() || !class_1799.method_31577(existing, remaining)
                    || !target.method_5437(i, remaining)) {
                continue;
            }
            // Example: limit 64, existing 60, remaining 10 gives space 4, so 4 move and 6 remain.
            // Space goes negative when existing already exceeds the limit, and the moved > 0 check
            // then skips the slot.
            int limit = Math.min(target.method_58350(remaining), existing.method_7914());
            int space = limit - existing.method_7947();
            int moved = Math.min(space, remaining.method_7947());
            if (moved > 0) {
                existing.method_7933(moved);
                remaining.method_7934(moved);
            }
        }

        for (int i = 0; i < target.method_5439() && !remaining.method_7960(); i++) {
            if (!target.method_5438(i).method_7960() || !target.method_5437(i, remaining)) {
                continue;
            }
            // Each empty slot takes at most the container's cap for this stack, so a large
            // remainder spreads over several slots.
            int moved = Math.min(target.method_58350(remaining), remaining.method_7947());
            target.method_5447(i, remaining.method_7971(moved));
        }

        // The container is marked changed only when at least one item went in.
        if (remaining.method_7947() != stack.method_7947()) {
            target.method_5431();
        }
        return remaining;
    }

    /**
     * Removes up to {@code maxItems} items matching {@code filter} from {@code container}.
     *
     * @return how many were removed
     */
    public static int remove(class_1263 container, Predicate<class_1799> filter, int maxItems) {
        int removed = 0;
        // A maxItems of zero or less removes nothing.
        for (int i = 0; i < container.method_5439() && removed < maxItems; i++) {
            class_1799 stack = container.method_5438(i);
            if (stack.method_7960() || !filter.test(stack)) {
                continue;
            }
            int take = Math.min(stack.method_7947(), maxItems - removed);
            stack.method_7934(take);
            // An emptied slot is set to field_8037 rather than left holding the drained stack.
            if (stack.method_7960()) {
                container.method_5447(i, class_1799.field_8037);
            }
            removed += take;
        }
        if (removed > 0) {
            container.method_5431();
        }
        return removed;
    }

    /** Count of items matching {@code filter}. */
    public static int count(class_1263 container, Predicate<class_1799> filter) {
        int total = 0;
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (!stack.method_7960() && filter.test(stack)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Moves up to {@code maxItems} items matching {@code filter} from {@code source} to
     * {@code target}. Stops (without data loss) the moment the target is full.
     *
     * @return how many items were actually moved
     */
    public static int move(class_1263 source, class_1263 target, Predicate<class_1799> filter, int maxItems) {
        int moved = 0;
        for (int i = 0; i < source.method_5439() && moved < maxItems; i++) {
            class_1799 stack = source.method_5438(i);
            if (stack.method_7960() || !filter.test(stack)) {
                continue;
            }
            // The payload never exceeds the items still wanted, and the source loses only what the
            // target accepted. For example, if the target takes 5 of 8, the source keeps 3.
            class_1799 payload = stack.method_46651(Math.min(stack.method_7947(), maxItems - moved));
            class_1799 leftover = insert(target, payload);
            int actuallyMoved = payload.method_7947() - leftover.method_7947();
            if (actuallyMoved > 0) {
                stack.method_7934(actuallyMoved);
                if (stack.method_7960()) {
                    source.method_5447(i, class_1799.field_8037);
                }
                source.method_5431();
                moved += actuallyMoved;
            }
            // Any leftover means the target had no room for the rest, so later source slots are
            // not tried.
            if (!leftover.method_7960()) {
                break; // target full
            }
        }
        return moved;
    }
}
