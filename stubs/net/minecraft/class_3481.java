/** Stand-in for Minecraft's BlockTags (intermediary class_3481). Members come from the block registry. */
package net.minecraft;

/**
 * Only these six block tag keys exist here. The game's BlockTags declares many more.
 */
public final class class_3481 {
    public static final class_6862<class_2248> field_16443 = of("beds");
    public static final class_6862<class_2248> field_15495 = of("doors");
    public static final class_6862<class_2248> field_25147 = of("fence_gates");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_15462 = of("saplings");

    private class_3481() {
    }

    private static class_6862<class_2248> of(String id) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(id));
    }
}
