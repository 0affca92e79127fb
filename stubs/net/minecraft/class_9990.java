/** Stand-in for Minecraft's AgeableMobEntityRenderer (intermediary class_9990). */
package net.minecraft;

/** The game swaps in a baby model for young mobs; the stand-in draws one model. */
public abstract class class_9990<T extends class_1308, S extends class_10042, M extends class_583<? super S>>
        extends class_927<T, S, M> {
    protected class_9990(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
