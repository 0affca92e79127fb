/** Stand-in for Minecraft's DrawContext (intermediary class_332). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws nothing: keeps each text, fill, item and tooltip, at its position after the current matrix, for the
 * host to read back. Colours are ARGB; text with alpha 0 is skipped, as in the game.
 */
public class class_332 {
    /** Stand-in only: a drawn string. */
    public record Text(String text, int x, int y, int color, boolean shadow) {
    }

    /** Stand-in only: a filled rectangle, corners sorted. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** Stand-in only: a drawn item. */
    public record Item(class_1799 stack, int x, int y) {
    }

    /** Stand-in only: a tooltip at the mouse. */
    public record Tooltip(String text, int x, int y) {
    }

    private final int width;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Tooltip> tooltips = new ArrayList<>();

    /** Stand-in only: a context for one frame of a scaled window this wide. */
    public class_332(int scaledWidth) {
        this.width = scaledWidth;
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        fills.add(new Fill(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    /** drawText */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        text(text.getString(), x, y, color, shadow);
    }

    /** drawText */
    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        text(text.getString(), x, y, color, shadow);
    }

    /** drawText */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        text(text, x, y, color, shadow);
    }

    private void text(String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 != 0) {
            Vector2f at = matrices.transformPosition(x, y, new Vector2f());
            texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color, shadow));
        }
    }

    /** drawItem: an empty stack draws nothing. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) {
            Vector2f at = matrices.transformPosition(x, y, new Vector2f());
            items.add(new Item(stack, Math.round(at.x), Math.round(at.y)));
        }
    }

    /** drawTooltip */
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        tooltips.add(new Tooltip(text.getString(), x, y));
    }

    /** drawItemTooltip: the stack's name. */
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {
        tooltips.add(new Tooltip(stack.method_7964().getString(), x, y));
    }

    /** Stand-in only: the strings drawn so far, in order. */
    public List<Text> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** Stand-in only: the fills drawn so far, in order. */
    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }

    /** Stand-in only: the items drawn so far, in order. */
    public List<Item> items() {
        return Collections.unmodifiableList(items);
    }

    /** Stand-in only: the tooltips drawn so far, in order. */
    public List<Tooltip> tooltips() {
        return Collections.unmodifiableList(tooltips);
    }
}
