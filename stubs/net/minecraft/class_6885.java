/** Stand-in for Minecraft's RegistryEntryList (intermediary class_6885). */
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public interface class_6885<T> {
    Stream<class_6880<T>> method_40239();

    /** Stand-in for RegistryEntryList.Named (intermediary class_6888): the entries of a tag. */
    final class class_6888<T> implements class_6885<T> {
        private final class_6862<T> tag;
        private final List<class_6880<T>> entries;

        class_6888(class_6862<T> tag, List<class_6880<T>> entries) {
            this.tag = tag;
            this.entries = List.copyOf(entries);
        }

        @Override
        public Stream<class_6880<T>> method_40239() {
            return entries.stream();
        }

        @Override
        public String toString() {
            return "Named{" + tag + "=" + entries + "}";
        }
    }
}
