/** Stand-in for Minecraft's VillagerProfession (intermediary class_3852). */
package net.minecraft;

import java.util.List;

/** The vanilla professions, registered as "minecraft:<name>" in the villager profession registry. */
public final class class_3852 {
    /** NONE: the jobless profession's key. */
    public static final class_5321<class_3852> field_17051 = register("none");

    static {
        for (String name : List.of("armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
                "leatherworker", "librarian", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith")) {
            register(name);
        }
    }

    /**
     * Holds no work-site or sound data, unlike Minecraft's profession.
     */
    private class_3852() {
    }

    private static class_5321<class_3852> register(String name) {
        class_2960 id = class_2960.method_60656(name);
        class_7923.field_41195.add(id, new class_3852());
        return class_5321.method_29179(class_7923.field_41195.method_30517(), id);
    }
}
