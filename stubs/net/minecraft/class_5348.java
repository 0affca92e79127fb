/** Stand-in for Minecraft's StringVisitable (intermediary class_5348). */
package net.minecraft;

import java.util.List;
import java.util.stream.Collectors;

/** A piece of text that can be read as a plain string. */
@FunctionalInterface
public interface class_5348 {
    String getString();

    /** plain */
    static class_5348 method_29430(String text) {
        return () -> text;
    }

    /** concat */
    static class_5348 method_29433(class_5348... parts) {
        List<class_5348> copy = List.of(parts);
        return () -> copy.stream().map(class_5348::getString).collect(Collectors.joining());
    }
}
