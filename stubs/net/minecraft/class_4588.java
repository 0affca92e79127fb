/** Stand-in for Minecraft's VertexConsumer (intermediary class_4588). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.joml.Vector3f;

/** Takes vertices one at a time; colour and normal apply to the vertex last added. */
public interface class_4588 {
    /** vertex */
    class_4588 method_22912(float x, float y, float z);

    /** color, 0-255 each */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** normal */
    class_4588 method_22914(float x, float y, float z);

    /** color, 0-1 each */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    /** vertex placed by the entry's matrix */
    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f at = pose.position.transformPosition(x, y, z, new Vector3f());
        return method_22912(at.x, at.y, at.z);
    }

    /** normal turned by the entry's matrix */
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f normal = pose.position.transformDirection(x, y, z, new Vector3f()).normalize();
        return method_22914(normal.x, normal.y, normal.z);
    }

    /** Stand-in only: draws nothing, keeps every vertex (in world space) with its ARGB colour. */
    final class Recording implements class_4588 {
        private final List<Vector3f> vertices = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            vertices.add(new Vector3f(x, y, z));
            colors.add(0xFFFFFFFF);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            if (!colors.isEmpty()) {
                colors.set(colors.size() - 1, alpha << 24 | red << 16 | green << 8 | blue);
            }
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            return this;
        }

        public int vertexCount() {
            return vertices.size();
        }

        public List<Vector3f> vertices() {
            return Collections.unmodifiableList(vertices);
        }

        public List<Integer> colors() {
            return Collections.unmodifiableList(colors);
        }
    }
}
