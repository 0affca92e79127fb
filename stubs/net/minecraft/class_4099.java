/** Stand-in for Minecraft's BlockPosLookTarget (intermediary class_4099). */
package net.minecraft;

public class class_4099 implements class_4115 {
    private final class_2338 pos;

    public class_4099(class_2338 pos) {
        this.pos = pos.method_10062();
    }

    @Override
    public class_243 method_18991() {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    @Override
    public class_2338 method_18989() {
        return pos;
    }
}
