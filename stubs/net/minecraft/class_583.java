/** Stand-in for Minecraft's EntityModel (intermediary class_583). */
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<T extends class_10017> extends class_3879 {
    protected class_583(class_630 root, Function<class_2960, class_1921> layerFactory) {
        super(root, layerFactory);
    }

    /** setAngles: puts every part back in its default pose; subclasses then pose it for the state. */
    public void method_2819(T state) {
        root.resetTransform();
    }
}
