/** Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws a living entity: fills a render state from it, poses the model, draws it, then the features. */
public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>>
        implements class_3883<S, M> {
    /** model */
    protected M field_4737;
    /** features */
    protected final List<class_3887<S, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        this.field_4737 = model;
    }

    /** addFeature (public here so Fabric's registration helper can reach it). */
    public final boolean method_4046(class_3887<S, M> feature) {
        return field_4738.add(feature);
    }

    /** createRenderState */
    public abstract S method_55269();

    /** getTexture */
    public abstract class_2960 method_3885(S state);

    /** updateRenderState: age and pitch; the stand-in entity turns its head with its body and has no gait. */
    public void method_62567(T entity, S state, float tickDelta) {
        state.field_53328 = entity.field_6012 + tickDelta;
        state.field_53447 = 0f;
        state.field_53448 = entity.method_36455();
    }

    /** render: poses and draws the model in its texture's layer, then each feature over it. */
    public void method_3936(S state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        field_4737.method_2819(state);
        field_4737.render(matrices, vertexConsumers.getBuffer(field_4737.getLayer(method_3885(state))), light, 0);
        for (class_3887<S, M> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, state, state.field_53447, state.field_53448);
        }
    }
}
