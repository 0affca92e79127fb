/** Stand-in for Minecraft's ResourceType (intermediary class_3264). */
package net.minecraft;

public enum class_3264 {
    /** Data packs, read from the {@code data/} folder of each pack. */
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    public String method_14413() {
        return directory;
    }
}
