/** Stand-in for Minecraft's MemoryModuleType (intermediary class_4140). */
package net.minecraft;

public final class class_4140<U> {
    public static final class_4140<class_4142> field_18445 = new class_4140<>("walk_target");
    public static final class_4140<class_4115> field_18446 = new class_4140<>("look_target");
    public static final class_4140<class_4208> field_18438 = new class_4140<>("home");
    public static final class_4140<class_4208> field_18439 = new class_4140<>("job_site");
    public static final class_4140<class_1282> field_18451 = new class_4140<>("hurt_by");
    public static final class_4140<class_1309> field_18452 = new class_4140<>("hurt_by_entity");
    public static final class_4140<class_1309> field_18453 = new class_4140<>("nearest_hostile");
    public static final class_4140<class_4208> field_22357 = new class_4140<>("hiding_place");

    private final String name;

    /**
     * Each type only keeps a name here, whereas the game registers every type in its memory module
     * registry.
     */
    private class_4140(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
