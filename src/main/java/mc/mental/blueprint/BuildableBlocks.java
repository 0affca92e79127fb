package mc.mental.blueprint;

import java.util.Set;

import mc.mental.VillageMaster;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * The gate for blueprint blocks and materials: blocks in the fixed deny list
 * or in the {@link #NOT_BUILDABLE} block tag cannot be part of a blueprint,
 * and their items cannot be required as materials.
 */
public final class BuildableBlocks {

    /** Block tag opting a block out of blueprints entirely. */
    public static final class_6862<class_2248> NOT_BUILDABLE =
            class_6862.method_40092(class_7924.field_41254, VillageMaster.id("not_buildable"));

    /** Vanilla blocks that blueprints may never contain. */
    private static final Set<class_2248> DENIED = Set.of(
            class_2246.field_10194,
            class_2246.field_9987,
            class_2246.field_10499,
            class_2246.field_31037,
            class_2246.field_10465,
            class_2246.field_10369,
            class_2246.field_16540,
            class_2246.field_10525,
            class_2246.field_10395,
            class_2246.field_10263,
            class_2246.field_10398,
            class_2246.field_38420,
            class_2246.field_27160,
            class_2246.field_10298,
            class_2246.field_10260,
            class_2246.field_47336,
            class_2246.field_48851,
            class_2246.field_42728,
            class_2246.field_43227,
            class_2246.field_10021,
            class_2246.field_10110,
            class_2246.field_10277,
            class_2246.field_10492,
            class_2246.field_10387,
            class_2246.field_10480,
            class_2246.field_10100,
            class_2246.field_10176,
            class_2246.field_29224);

    /** Block tag for buildable blocks that are still never captured into a blueprint. */
    public static final class_6862<class_2248> NOT_CAPTURED =
            class_6862.method_40092(class_7924.field_41254, VillageMaster.id("not_captured"));

    private BuildableBlocks() {
    }

    /** Whether a blueprint may capture a block found standing in the world. */
    public static boolean isCaptured(class_2680 state) {
        // Anything captured is always buildable too; NOT_CAPTURED only narrows it further.
        return isBuildable(state) && !state.method_26164(NOT_CAPTURED);
    }

    public static boolean isBuildable(class_2680 state) {
        // Either the fixed list or the tag is enough to exclude a block.
        return !DENIED.contains(state.method_26204()) && !state.method_26164(NOT_BUILDABLE);
    }

    /**
     * Whether an item may be required as a material: false for air and for the
     * item form of any denied block.
     */
    public static boolean isObtainable(class_1792 item) {
        // Air is never accepted as a material.
        if (item == class_1802.field_8162) {
            return false;
        }
        // Only the fixed list is checked here. A block excluded by the NOT_BUILDABLE tag alone
        // does not make its item unobtainable.
        for (class_2248 block : DENIED) {
            if (block.method_8389() == item) {
                return false;
            }
        }
        return true;
    }
}
