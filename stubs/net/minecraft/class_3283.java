/** Stand-in for Minecraft's ResourcePackManager (intermediary class_3283). */
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The known data packs and which are enabled. Built-in packs are added by the host; folder packs with a {@code
 * pack.mcmeta} in the world's datapacks folder are found by {@link #method_14445} as {@code file/<folder>}.
 */
public class class_3283 {
    private final @Nullable Path packsFolder;
    private final Map<String, Path> builtIn = new LinkedHashMap<>();
    private final Map<String, Path> available = new LinkedHashMap<>();
    private final List<String> enabled = new ArrayList<>();

    public class_3283(@Nullable Path packsFolder) {
        this.packsFolder = packsFolder;
    }

    /** Adds a built-in pack (such as the game's or a mod's own data) and enables it. */
    public void add(String id, Path root) {
        builtIn.put(id, root);
        available.put(id, root);
        if (!enabled.contains(id)) {
            enabled.add(id);
        }
    }

    /** Re-reads the packs folder; enabled packs that are gone are dropped. */
    public void method_14445() {
        available.clear();
        available.putAll(builtIn);
        if (packsFolder != null && Files.isDirectory(packsFolder)) {
            try (Stream<Path> folders = Files.list(packsFolder)) {
                folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta"))).sorted()
                        .forEach(folder -> available.put("file/" + folder.getFileName(), folder));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        enabled.retainAll(available.keySet());
    }

    public Collection<String> method_29210() {
        return List.copyOf(enabled);
    }

    public Collection<String> method_29206() {
        return List.copyOf(available.keySet());
    }

    /** Enables exactly the given known packs, in this order (later packs override earlier ones). */
    public void enable(Collection<String> ids) {
        enabled.clear();
        ids.stream().filter(available::containsKey).distinct().forEach(enabled::add);
    }

    /** The roots of the enabled packs, in order, for a {@link class_3300.Roots} resource manager. */
    public List<Path> enabledRoots() {
        return enabled.stream().map(available::get).toList();
    }
}
