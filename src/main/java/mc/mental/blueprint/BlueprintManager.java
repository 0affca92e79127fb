/*
 * Keeps the server's settlement blueprints in memory. Registration adds an instance as a server
 * reload listener for the blueprints directory. On each reload, every decoded definition is
 * stripped of unbuildable blocks and the result is published as one immutable map. The static
 * lookups read that map until the next reload or clear.
 */
package mc.mental.blueprint;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mc.mental.VillageMaster;
import mc.mental.compat.VersionCompat;
import mc.mental.debug.ModLog;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.minecraft.class_7654;

/**
 * Loads every {@link BlueprintDefinition} datapack resource on each data reload
 * and keeps them in memory.
 */
public final class BlueprintManager extends class_4309<BlueprintDefinition> {

    public static final String DIRECTORY = "settlement_blueprints";

    /** The blueprint placed by Town Hall Charters. */
    public static final class_2960 TOWN_HALL_ID = VillageMaster.id("town_hall");

    /**
     * Replaced whole rather than mutated, and volatile, so a reader sees either the old map or the
     * new one, never a partly filled one.
     */
    private static volatile Map<class_2960, BlueprintDefinition> blueprints = Map.of();

    private BlueprintManager() {
        super(BlueprintDefinition.CODEC, class_7654.method_45114(DIRECTORY));
    }

    public static void register() {
        VersionCompat.registerServerReloader(VillageMaster.id(DIRECTORY), new BlueprintManager());
    }

    @Override
    protected void method_18788(Map<class_2960, BlueprintDefinition> loaded, class_3300 resourceManager, class_3695 profiler) {
        // Filled locally first, so lookups keep seeing the previous set until the finished copy is
        // swapped in.
        Map<class_2960, BlueprintDefinition> usable = new HashMap<>(loaded.size());
        loaded.forEach((id, definition) -> {
            BlueprintDefinition sanitized = definition.withoutUnbuildable();
            // A reference check: only a definition that comes back as a different instance is
            // logged as changed.
            if (sanitized != definition) {
                ModLog.CONSTRUCTION.info("Blueprint {}: left out blocks that cannot be obtained in survival ({} -> {} material(s))",
                        id, definition.materials().size(), sanitized.materials().size());
            }
            usable.put(id, sanitized);
        });
        blueprints = Map.copyOf(usable);
        ModLog.CONSTRUCTION.info("Loaded {} settlement blueprint(s)", blueprints.size());
        // Loading still completes without the town hall; only the charter feature is reported as
        // unusable.
        if (!blueprints.containsKey(TOWN_HALL_ID)) {
            ModLog.CONSTRUCTION.error("Town Hall blueprint {} is missing or invalid; Town Hall Charters cannot be used", TOWN_HALL_ID);
        }
    }

    /** Blueprint ids in a stable, deterministic order. */
    public static List<class_2960> ids() {
        // The map's iteration order is unspecified, so ids are sorted by their full namespace:path
        // text to give the same order on each call.
        return blueprints.keySet().stream().sorted(Comparator.comparing(class_2960::toString)).toList();
    }

    public static Optional<BlueprintDefinition> get(class_2960 id) {
        return Optional.ofNullable(blueprints.get(id));
    }

    public static void clear() {
        blueprints = Map.of();
    }
}
