/** Stand-in for Minecraft's ResourceManager (intermediary class_3300). */
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Finds data files by folder. */
public interface class_3300 {
    /**
     * Every file under {@code data/<ns>/<startingPath>/} whose id ({@code ns:startingPath/...}) passes
     * {@code filter}; when several packs have one id, the later pack wins.
     */
    Map<class_2960, Path> findResources(String startingPath, Predicate<class_2960> filter);

    /** A resource manager over pack roots (folders or jar file-system roots) that each hold a {@code data/}. */
    final class Roots implements class_3300 {
        private final List<Path> roots;

        public Roots(List<Path> roots) {
            this.roots = List.copyOf(roots);
        }

        /**
         * Values are file paths here; the game's resource manager maps ids to Resource objects
         * instead.
         */
        @Override
        public Map<class_2960, Path> findResources(String startingPath, Predicate<class_2960> filter) {
            Map<class_2960, Path> found = new LinkedHashMap<>();
            for (Path root : roots) {
                Path data = root.resolve(class_3264.field_14190.method_14413());
                if (!Files.isDirectory(data)) {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                        collect(namespace, namespace.resolve(startingPath), filter, found);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return found;
        }

        private static void collect(Path namespace, Path folder, Predicate<class_2960> filter,
                Map<class_2960, Path> found) throws IOException {
            if (!Files.isDirectory(folder)) {
                return;
            }
            String ns = namespace.getFileName().toString();
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                    StringBuilder path = new StringBuilder();
                    for (Path part : namespace.relativize(file)) {
                        path.append(path.isEmpty() ? "" : "/").append(part);
                    }
                    class_2960 id = class_2960.method_12829(ns + ":" + path);
                    if (id != null && filter.test(id)) {
                        found.put(id, file);
                    }
                }
            }
        }
    }
}
