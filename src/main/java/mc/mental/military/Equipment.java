package mc.mental.military;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10192;
import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Weapons and armour for soldiers: a weapon is judged by its additive attack-damage modifiers, an
 * armour piece by the slot of its equippable component and its additive armor modifiers.
 */
public final class Equipment {
    /** The slots a soldier is outfitted in. */
    public static final List<class_1304> SLOTS = List.of(class_1304.field_6173, class_1304.field_6174,
            class_1304.field_6169, class_1304.field_6172, class_1304.field_6166);

    private Equipment() {
    }

    /** Does this piece belong in this slot? Weapons are the mainhand piece with attack damage. */
    public static boolean fits(class_1799 stack, class_1304 slot) {
        // An empty stack fits no slot, so an empty container slot can never be picked by takeFrom.
        if (stack.method_7960()) {
            return false;
        }
        // The mainhand is judged only by attack damage. A stack whose additive attack-damage total
        // is zero or below never fits, whatever components it has.
        if (slot == class_1304.field_6173) {
            return weaponDamage(stack) > 0.0;
        }
        // Any other slot needs an equippable component naming exactly that slot. A stack without
        // one fits only the mainhand, and only as a weapon.
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        return equippable != null && equippable.comp_3174() == slot;
    }

    /** The total of the additive attack-damage modifiers. */
    public static double weaponDamage(class_1799 stack) {
        return modifierTotal(stack, class_5134.field_23721);
    }

    /** Slots the soldier still stands bare in, in {@link #SLOTS} order. */
    public static List<class_1304> missing(class_1309 soldier) {
        return SLOTS.stream().filter(slot -> soldier.method_6118(slot).method_7960()).toList();
    }

    /** How many of the slots hold something. */
    public static int equippedCount(class_1309 soldier) {
        return (int) SLOTS.stream().filter(slot -> !soldier.method_6118(slot).method_7960()).count();
    }

    /**
     * Moves the best piece for {@code slot} from {@code container} onto the soldier. Only stacks
     * without component changes are taken.
     *
     * @return whether anything was taken
     */
    public static boolean takeFrom(class_1263 container, class_1309 soldier, class_1304 slot) {
        // A best of -1 means nothing has been found yet. The first fitting stack is accepted even
        // at value 0. A later stack replaces it only if strictly better, so ties keep the lowest
        // index: values 3, 5, 5 at indexes 2, 4, 6 pick index 4.
        int best = -1;
        double bestValue = 0.0;
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (fits(stack, slot) && stack.method_57380().method_57848()) {
                double value = slot == class_1304.field_6173 ? weaponDamage(stack) : armourValue(stack);
                if (best < 0 || value > bestValue) {
                    best = i;
                    bestValue = value;
                }
            }
        }
        if (best < 0) {
            return false;
        }
        // Only one item leaves the container; the rest of the stack stays where it was.
        class_1799 taken = container.method_5434(best, 1);
        if (taken.method_7960()) {
            return false;
        }
        container.method_5431();
        // This replaces whatever the slot held; the previous piece is not returned anywhere by
        // this method.
        soldier.method_5673(slot, taken);
        return true;
    }

    /** The total of the additive armor modifiers. */
    public static double armourValue(class_1799 stack) {
        return modifierTotal(stack, class_5134.field_23724);
    }

    private static double modifierTotal(class_1799 stack, class_6880<class_1320> attribute) {
        // A stack with no modifier component of its own is read through the class_9285.field_49326
        // default.
        class_9285 modifiers = stack.method_58695(class_9334.field_49636, class_9285.field_49326);
        double total = 0.0;
        for (class_9285.class_9287 entry : modifiers.comp_2393()) {
            // Only additive entries for the given attribute count, whichever slot group they name.
            // Entries of +5 and +2 give 7.0, and multiplying entries add nothing.
            if (entry.comp_2395().comp_349() == attribute.comp_349()
                    && entry.comp_2396().comp_2450() == class_1322.class_1323.field_6328) {
                total += entry.comp_2396().comp_2449();
            }
        }
        return total;
    }

    /** Clears every slot the soldier wears and returns copies of what was there. */
    public static List<class_1799> strip(class_1309 soldier) {
        // The list follows SLOTS order and skips bare slots, so it is empty when nothing is worn.
        List<class_1799> removed = new ArrayList<>();
        for (class_1304 slot : SLOTS) {
            class_1799 stack = soldier.method_6118(slot);
            if (!stack.method_7960()) {
                // The copy is taken before the slot is cleared.
                removed.add(stack.method_7972());
                soldier.method_5673(slot, class_1799.field_8037);
            }
        }
        return removed;
    }
}
