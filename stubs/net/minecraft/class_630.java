/** Stand-in for Minecraft's ModelPart (intermediary class_630). */
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix4f;

/**
 * A posable part of a model: boxes in model pixels, a pivot, rotation, scale and visibility, and named children
 * that move with it. Its default pose is the one it was built with.
 */
public final class class_630 {
    /** pivotX, pivotY, pivotZ */
    public float field_3657, field_3656, field_3655;
    /** pitch, yaw, roll (radians) */
    public float field_3654, field_3675, field_3674;
    /** xScale, yScale, zScale */
    public float field_37938 = 1f, field_37939 = 1f, field_37940 = 1f;
    /** visible */
    public boolean field_3665 = true;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;

    public class_630(List<class_628> cuboids, Map<String, class_630> children, float pivotX, float pivotY,
            float pivotZ) {
        this.cuboids = List.copyOf(cuboids);
        this.children = Map.copyOf(children);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        resetTransform();
    }

    /** getChild */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** hasChild */
    public boolean method_41919(String name) {
        return children.containsKey(name);
    }

    /** resetTransform, for this part and all below it; visibility is left as it is. */
    void resetTransform() {
        field_3657 = pivotX;
        field_3656 = pivotY;
        field_3655 = pivotZ;
        field_3654 = field_3675 = field_3674 = 0f;
        field_37938 = field_37939 = field_37940 = 1f;
        children.values().forEach(class_630::resetTransform);
    }

    /** render: each box of this part and its children, as six quads, unless hidden (which hides the children). */
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        if (!field_3665) {
            return;
        }
        matrices.method_22903();
        class_4587.class_4665 pose = matrices.method_23760();
        Matrix4f matrix = pose.position;
        matrix.translate(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f)
                .rotateZYX(field_3674, field_3675, field_3654)
                .scale(field_37938, field_37939, field_37940);
        for (class_628 cuboid : cuboids) {
            cuboid.emit(pose, vertices);
        }
        for (class_630 child : children.values()) {
            child.method_22698(matrices, vertices, light, overlay);
        }
        matrices.method_22909();
    }

    /** Stand-in for ModelPart.Cuboid: a box between two corners, in model pixels. */
    public record class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        void emit(class_4587.class_4665 pose, class_4588 out) {
            float[] low = {minX / 16f, minY / 16f, minZ / 16f};
            float[] high = {maxX / 16f, maxY / 16f, maxZ / 16f};
            for (int axis = 0; axis < 3; axis++) {
                int u = (axis + 1) % 3;
                int v = (axis + 2) % 3;
                for (int side = 0; side < 2; side++) {
                    float[] normal = new float[3];
                    normal[axis] = side == 0 ? -1f : 1f;
                    for (int corner = 0; corner < 4; corner++) {
                        float[] p = new float[3];
                        p[axis] = side == 0 ? low[axis] : high[axis];
                        p[u] = corner == 1 || corner == 2 ? high[u] : low[u];
                        p[v] = corner >= 2 ? high[v] : low[v];
                        out.method_56824(pose, p[0], p[1], p[2]).method_1336(255, 255, 255, 255)
                                .method_60831(pose, normal[0], normal[1], normal[2]);
                    }
                }
            }
        }
    }
}
