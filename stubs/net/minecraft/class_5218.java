/** Stand-in for Minecraft's WorldSavePath (intermediary class_5218): a folder inside the world's save. */
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24186 = new class_5218("datapacks");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** Stand-in only: the folder's path relative to the world folder. */
    public String relativePath() {
        return relativePath;
    }
}
