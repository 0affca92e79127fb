/** Stand-in for Minecraft's PointOfInterestTypes (intermediary class_7477). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The vanilla points of interest, registered as "minecraft:<name>": beds (head half) are HOME, bells MEETING, and
 * each profession's workstation a job site (all job sites form the ACQUIRABLE_JOB_SITE tag).
 */
public final class class_7477 {
    /** HOME */
    public static final class_5321<class_4158> field_39291 = register("home",
            state -> state.method_26164(class_3481.field_16443)
                    && state.method_11654(class_2244.field_9967) == class_2742.field_12560);
    /** MEETING */
    public static final class_5321<class_4158> field_39292 = register("meeting", blocks("bell"));

    /** Each job site: its name, then its workstation blocks. */
    private static final String[][] JOB_SITES = {
            {"armorer", "blast_furnace"}, {"butcher", "smoker"}, {"cartographer", "cartography_table"},
            {"cleric", "brewing_stand"}, {"farmer", "composter"}, {"fisherman", "barrel"},
            {"fletcher", "fletching_table"},
            {"leatherworker", "cauldron", "water_cauldron", "lava_cauldron", "powder_snow_cauldron"},
            {"librarian", "lectern"}, {"mason", "stonecutter"}, {"shepherd", "loom"},
            {"toolsmith", "smithing_table"}, {"weaponsmith", "grindstone"}};

    static {
        List<class_4158> jobSites = new ArrayList<>();
        for (String[] site : JOB_SITES) {
            register(site[0], blocks(Arrays.copyOfRange(site, 1, site.length)));
            jobSites.add(class_7923.field_41128.get(class_2960.method_60656(site[0])));
        }
        class_7923.field_41128.setTag(class_7473.field_39262, jobSites);
    }

    private class_7477() {
    }

    private static class_5321<class_4158> register(String name, Predicate<class_2680> states) {
        class_2960 id = class_2960.method_60656(name);
        class_7923.field_41128.add(id, new class_4158(states));
        return class_5321.method_29179(class_7923.field_41128.method_30517(), id);
    }

    private static Predicate<class_2680> blocks(String... names) {
        Set<String> ids = Set.of(names);
        return state -> {
            class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
            return id != null && id.method_12836().equals("minecraft") && ids.contains(id.method_12832());
        };
    }

    /** The point-of-interest type a block state is, if any. */
    public static Optional<class_6880<class_4158>> method_43989(class_2680 state) {
        for (class_4158 type : class_7923.field_41128.values()) {
            if (type.states.test(state)) {
                return Optional.of(class_7923.field_41128.entryOf(type));
            }
        }
        return Optional.empty();
    }
}
