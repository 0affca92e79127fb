/** Stand-in for Minecraft's MobEntity (intermediary class_1308). */
package net.minecraft;

import java.util.Optional;
import org.jetbrains.annotations.Nullable;

/**
 * A mob with navigation and a look control. Each tick on a server world (unless its AI is disabled) it runs
 * {@link #method_5958}, follows its brain's walk and look targets, then moves and turns.
 */
public abstract class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private boolean aiDisabled;

    protected class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    public boolean method_5987() {
        return aiDisabled;
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    /** First-spawn setup; plain mobs have none. */
    public @Nullable class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason,
            @Nullable class_1315 entityData) {
        return entityData;
    }

    /** The mob's own per-tick behaviour on the server. */
    protected void method_5958(class_3218 world) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (aiDisabled || !(method_37908() instanceof class_3218 world) || method_31481()) {
            return;
        }
        method_5958(world);
        followWalkTarget();
        method_18868().method_18904(class_4140.field_18446).ifPresent(look -> {
            class_243 pos = look.method_18991();
            lookControl.method_6230(pos.field_1352, pos.field_1351, pos.field_1350, 30.0f, 30.0f);
        });
        navigation.method_6360();
        lookControl.method_6231();
    }

    /**
     * Stand-in mover: hands the brain's WALK_TARGET to the navigation, which walks straight at it, and forgets the
     * walk target on arrival (block distance, Manhattan, within its completion range). A sleeper stays put.
     */
    public void followWalkTarget() {
        Optional<class_4142> walk = method_18868().method_18904(class_4140.field_18445);
        if (walk.isEmpty() || method_6113()) {
            return;
        }
        class_2338 goal = walk.get().method_19094().method_18989();
        class_2338 at = method_24515();
        int distance = Math.abs(goal.method_10263() - at.method_10263()) + Math.abs(goal.method_10264() - at.method_10264())
                + Math.abs(goal.method_10260() - at.method_10260());
        if (distance <= walk.get().method_19096()) {
            method_18868().method_18875(class_4140.field_18445);
            navigation.method_6340();
            return;
        }
        navigation.method_6337(goal.method_10263(), goal.method_10264(), goal.method_10260(), walk.get().method_19095());
    }
}
