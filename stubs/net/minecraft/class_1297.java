/** Stand-in for Minecraft's Entity (intermediary class_1297). */
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.jetbrains.annotations.Nullable;

/** Position, angles and identity of a thing in a world; no physics (entities move only when moved). */
public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public int field_6012;
    private final class_1299<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean onGround;
    private boolean sneaking;
    @Nullable class_5529 removalReason;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public int method_5628() {
        return id;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_2561 method_5477() {
        return type.method_5897();
    }

    public class_1937 method_37908() {
        return world;
    }

    // ---- position and angles ----

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_243 method_33571() {
        // Eye height and the box below are fixed per type here, while in Minecraft they follow the
        // entity's pose, so sneaking lowers them there but does not change them in this stub.
        return new class_243(x, y + type.eyeHeight, z);
    }

    public float method_17681() {
        return type.width;
    }

    public class_238 method_5829() {
        double half = type.width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** SOUTH at yaw 0, then WEST, NORTH, EAST every 90 degrees. */
    public class_2350 method_5735() {
        return switch (Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * The first block along the look direction from the eyes within {@code maxDistance} (fluid-only blocks
     * only with {@code includeFluids}), or a missed result at the end of the ray.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eye = method_33571();
        double yawRad = Math.toRadians(-yaw);
        double pitchRad = Math.toRadians(pitch);
        double dx = Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);
        class_2338 last = null;
        // Samples the ray every 0.05 blocks and counts any non-air block as a whole cube, so the
        // hit point lies up to 0.05 inside it and a ray clipping a corner between samples misses
        // it; Minecraft traces block shapes exactly and places the eyes with tickDelta, which this
        // ignores.
        for (double t = 0.0; t <= maxDistance; t += 0.05) {
            class_243 at = new class_243(eye.field_1352 + dx * t, eye.field_1351 + dy * t, eye.field_1350 + dz * t);
            class_2338 pos = new class_2338((int) Math.floor(at.field_1352), (int) Math.floor(at.field_1351),
                    (int) Math.floor(at.field_1350));
            if (pos.equals(last)) {
                continue;
            }
            class_2680 state = world.method_8320(pos);
            boolean fluidOnly = state.method_26220(world, pos).method_1110() && !state.method_26227().method_15769();
            if (!state.method_26215() && (includeFluids || !fluidOnly)) {
                return new class_3965(at, last == null ? facing(-dx, -dy, -dz) : entrySide(last, pos), pos, last == null);
            }
            last = pos;
        }
        class_243 end = new class_243(eye.field_1352 + dx * maxDistance, eye.field_1351 + dy * maxDistance,
                eye.field_1350 + dz * maxDistance);
        return class_3965.method_17778(end, facing(-dx, -dy, -dz), new class_2338((int) Math.floor(end.field_1352),
                (int) Math.floor(end.field_1351), (int) Math.floor(end.field_1350)));
    }

    private static class_2350 entrySide(class_2338 from, class_2338 to) {
        return facing(from.method_10263() - to.method_10263(), from.method_10264() - to.method_10264(),
                from.method_10260() - to.method_10260());
    }

    private static class_2350 facing(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az) {
            return x > 0 ? class_2350.field_11034 : class_2350.field_11039;
        }
        if (ay >= az) {
            return y > 0 ? class_2350.field_11036 : class_2350.field_11033;
        }
        return z > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    // ---- life ----

    public boolean method_5805() {
        return removalReason == null;
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public @Nullable class_5529 method_35049() {
        return removalReason;
    }

    /** Removes the entity from its world for the given reason (once). */
    public void method_5650(class_5529 reason) {
        if (removalReason != null) {
            return;
        }
        removalReason = reason;
        if (world.entities.get(uuid) == this) {
            world.removeEntity(this);
        }
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    /** Plain entities take no damage. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    /** One game tick (the server world calls it). */
    public void method_5773() {
        // Only counts age here; Minecraft's tick also runs the base tick (fire, fluids, portals
        // and the like), none of which happens in this stub.
        field_6012++;
    }

    /** Stand-in for Entity.RemovalReason. */
    public enum class_5529 {
        /** KILLED */
        field_26998,
        /** DISCARDED */
        field_26999,
        /** UNLOADED_TO_CHUNK */
        field_27000,
        /** UNLOADED_WITH_PLAYER */
        field_27001
    }
}
