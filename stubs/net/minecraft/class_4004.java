/** Stand-in for Minecraft's VillagerHeldItemFeatureRenderer (intermediary class_4004). */
package net.minecraft;

/** The item held in crossed arms; the stand-in render state carries no item, so it draws nothing. */
public class class_4004<S extends class_10427, M extends class_583<S>> extends class_3887<S, M> {
    public class_4004(class_3883<S, M> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, S state, float limbAngle,
            float limbDistance) {
    }
}
