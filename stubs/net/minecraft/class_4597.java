/** Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597). */
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Hands out the vertex consumer of a render layer. */
public interface class_4597 {
    /** getBuffer (Yarn name; not mapped from intermediary here) */
    class_4588 getBuffer(class_1921 layer);

    /** Stand-in only: one recording consumer per layer, kept for reading back. */
    final class Recording implements class_4597 {
        private final Map<class_1921, class_4588.Recording> buffers = new LinkedHashMap<>();

        @Override
        public class_4588.Recording getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_4588.Recording());
        }

        public Map<class_1921, class_4588.Recording> buffers() {
            return Collections.unmodifiableMap(buffers);
        }

        public int vertexCount() {
            return buffers.values().stream().mapToInt(class_4588.Recording::vertexCount).sum();
        }
    }
}
