/** Stand-in for Minecraft's ResourceFinder (intermediary class_7654). */
package net.minecraft;

import java.nio.file.Path;
import java.util.Map;

/** Maps ids to files of one folder. */
public class class_7654 {
    private final String directory;
    private final String extension;

    public class_7654(String directory, String extension) {
        this.directory = directory;
        this.extension = extension;
    }

    /** Finds {@code <ns>:<dir>/<path>.json} files. */
    public static class_7654 method_45114(String directory) {
        return new class_7654(directory, ".json");
    }

    /** The id of a file found by {@link #findResources}: {@code ns:dir/a/b.json} becomes {@code ns:a/b}. */
    public class_2960 toResourceId(class_2960 file) {
        String path = file.method_12832();
        return class_2960.method_60655(file.method_12836(),
                path.substring(directory.length() + 1, path.length() - extension.length()));
    }

    /** The matching files in {@code manager}, keyed by their file id. */
    public Map<class_2960, Path> findResources(class_3300 manager) {
        // The values are file paths here, while the game's finder maps each id to a Resource.
        return manager.findResources(directory, id -> id.method_12832().endsWith(extension));
    }
}
