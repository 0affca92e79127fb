/** Stand-in for Minecraft's LookControl (intermediary class_1333): turns a mob towards a point. */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1333 {
    private final class_1308 mob;
    private @Nullable class_243 target;
    private float maxYawChange;
    private float maxPitchChange;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        class_243 eye = entity.method_33571();
        method_6230(eye.field_1352, eye.field_1351, eye.field_1350, maxYawChange, maxPitchChange);
    }

    public void method_6230(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        this.target = new class_243(x, y, z);
        this.maxYawChange = maxYawChange;
        this.maxPitchChange = maxPitchChange;
    }

    /** One tick: turns by at most the allowed change towards the point, then the request is done. */
    public void method_6231() {
        if (target == null) {
            return;
        }
        class_243 eye = mob.method_33571();
        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.method_36456(turn(mob.method_36454(), yaw, maxYawChange));
        mob.method_36457(turn(mob.method_36455(), pitch, maxPitchChange));
        // The look request ends after this single tick, whereas Minecraft's LookControl keeps one
        // for two ticks before dropping it.
        target = null;
    }

    private static float turn(float from, float to, float max) {
        float delta = ((to - from) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return from + Math.clamp(delta, -max, max);
    }
}
