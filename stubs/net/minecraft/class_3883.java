/** Stand-in for Minecraft's FeatureRendererContext (intermediary class_3883). */
package net.minecraft;

/** What feature renderers are attached to: a renderer with its model. */
public interface class_3883<S extends class_10017, M extends class_583<? super S>> {
}
