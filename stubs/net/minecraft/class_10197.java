/** Stand-in for Minecraft's EquipmentRenderer (intermediary class_10197). */
package net.minecraft;

/** Draws a worn piece with the asset's texture for the layer type. */
public class class_10197 {
    /** The model's visible parts go into the layer of {@code <ns>:textures/entity/equipment/<type>/<asset>.png}. */
    public void method_64077(class_10186.class_10190 layerType, class_5321<class_10394> assetKey, class_3879 model,
            class_1799 stack, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_2960 asset = assetKey.method_29177();
        class_2960 texture = class_2960.method_60655(asset.method_12836(),
                "textures/entity/equipment/" + layerType.method_15434() + "/" + asset.method_12832() + ".png");
        model.render(matrices, vertexConsumers.getBuffer(model.getLayer(texture)), light, 0);
    }
}
