/** Stand-in for Minecraft's FeatureRenderer (intermediary class_3887). */
package net.minecraft;

/** An extra layer drawn over an entity after its model, e.g. armour. */
public abstract class class_3887<S extends class_10017, M extends class_583<? super S>> {
    /**
     * The context is dropped here, unlike Minecraft, which keeps it for getContextModel.
     */
    public class_3887(class_3883<S, M> context) {
    }

    /** render */
    public abstract void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, S state,
            float limbAngle, float limbDistance);
}
