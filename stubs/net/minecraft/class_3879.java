/** Stand-in for Minecraft's Model (intermediary class_3879). */
package net.minecraft;

import java.util.function.Function;

/** A tree of parts and the render layer its textures are drawn in. */
public abstract class class_3879 {
    protected final class_630 root;
    private final Function<class_2960, class_1921> layerFactory;

    protected class_3879(class_630 root, Function<class_2960, class_1921> layerFactory) {
        this.root = root;
        this.layerFactory = layerFactory;
    }

    /** getLayer (Yarn name): the layer to draw this model with the given texture. */
    public final class_1921 getLayer(class_2960 texture) {
        return layerFactory.apply(texture);
    }

    /** render (Yarn name): draws the visible parts into the consumer. */
    public final void render(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        root.method_22698(matrices, vertices, light, overlay);
    }
}
