/** Stand-in for Minecraft's WalkTarget (intermediary class_4142). */
package net.minecraft;

public class class_4142 {
    private final class_4115 lookTarget;
    private final float speed;
    private final int completionRange;

    public class_4142(class_2338 pos, float speed, int completionRange) {
        this.lookTarget = new class_4099(pos);
        this.speed = speed;
        this.completionRange = completionRange;
    }

    public class_4115 method_19094() {
        return lookTarget;
    }

    public float method_19095() {
        return speed;
    }

    public int method_19096() {
        return completionRange;
    }
}
