/** Stand-in for Minecraft's PointOfInterestStorage (intermediary class_4153). */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The points of interest of a world, kept in step with block changes by the world. Tickets are not modelled. */
public class class_4153 {
    private final Map<class_2338, class_4156> points = new LinkedHashMap<>();

    class_4153() {
    }

    void add(class_2338 pos, class_6880<class_4158> type) {
        points.put(pos, new class_4156(pos, type));
    }

    void remove(class_2338 pos) {
        points.remove(pos);
    }

    public Stream<class_4156> method_19123(Predicate<class_6880<class_4158>> typePredicate, class_1923 chunk,
            class_4155 status) {
        return List.copyOf(points.values()).stream()
                .filter(point -> point.method_19141().method_10263() >> 4 == chunk.field_9181
                        && point.method_19141().method_10260() >> 4 == chunk.field_9180)
                .filter(point -> typePredicate.test(point.method_19142()));
    }

    /** Stand-in for PointOfInterestStorage.OccupationStatus; only ANY is used. */
    public enum class_4155 {
        field_18489
    }
}
