/*
 * Boots the game through the loader and checks that start-up left everything in place. The first
 * test looks up the mod's items and foundation core in the game registries, gathers the payload
 * ids from both directions and runs a few commands through the shared console from Play. The
 * second reads every mixin config the loader knows, counts its mixins and checks each one is
 * applied once its target classes are referenced. It then drives two mixed-in classes directly
 * through their added interfaces.
 */
package mc.mental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mc.mental.client.military.SoldierGear;
import mc.mental.client.mixin.ContainerScreenAccessor;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.launch.StandInLauncher;
import net.minecraft.class_10080;
import net.minecraft.class_14;
import net.minecraft.class_1646;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_4126;
import net.minecraft.class_465;
import net.minecraft.class_492;
import net.minecraft.class_7923;
import net.minecraft.class_863;
import net.minecraft.class_8710;
import net.minecraft.class_963;
import net.minecraft.host.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/** The start: the loader runs the entry points and applies every mixin, as in the game. */
class StartTest extends Play {
    /**
     * JUnit hands each test method a fresh empty folder, so each launch starts its own world and
     * config.
     */
    @TempDir
    Path gameDir;

    /**
     * Builds a class_2960 in the mod's namespace; the registry lookups and the payload-id strings
     * below are compared against these.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655(VillageMaster.MOD_ID, path);
    }

    @Test
    void entryPointsRun() {
        // The game classes this test names must resolve through the same loader the launcher used,
        // or the checks below would see other copies of them.
        assertSame(StandInLauncher.gameClassLoader(), getClass().getClassLoader(), "on the game class loader");
        // Entry points run once per process, as in Fabric: only the first start writes the config into its folder.
        boolean first = class_7923.field_41178.get(id("town_hall_charter")) == null;
        launch(gameDir);
        // Later starts in the same process skip the entry points, so their folders get no config
        // and there is nothing to check.
        if (first) {
            assertTrue(Files.exists(gameDir.resolve("config/village-master.json")));
        }

        for (String item : List.of("town_hall_charter", "surveyors_rod", "blueprint")) {
            assertNotNull(class_7923.field_41178.get(id(item)), item);
        }
        // The same path must be registered in two separate registries, not just one.
        assertNotNull(class_7923.field_41175.get(id("town_hall_foundation_core")));
        assertNotNull(class_7923.field_41181.get(id("town_hall_foundation_core")));

        // One set for both directions, so each payload only needs to be registered as
        // server-to-client or as client-to-server.
        Set<String> payloads = new HashSet<>();
        for (class_8710.class_9154<?> type : PayloadTypeRegistryImpl.PLAY_S2C.ids()) {
            payloads.add(type.comp_2242().toString());
        }
        for (class_8710.class_9154<?> type : PayloadTypeRegistryImpl.PLAY_C2S.ids()) {
            payloads.add(type.comp_2242().toString());
        }
        for (String payload : List.of("blueprint_catalogue", "blueprint_select", "charter_validate", "quest_view",
                "settlement_overview", "site_preview", "territory_crossing", "building_survey")) {
            assertTrue(payloads.contains(id(payload).toString()), payload);
        }

        // Sets the baseline: an unregistered command prints this text, so its absence below means
        // the command exists.
        assertTrue(run("/nosuchcommand").contains("Unknown command"));
        assertFalse(run("/blueprint").contains("Unknown command"));
        assertFalse(run("/settlement").contains("Unknown command"));
        assertTrue(run("/blueprint list").contains("Blueprints"));
    }

    @Test
    void everyMixinApplies() throws IOException {
        // Started without a console: only the loader's mixin setup is needed here.
        Game.start(gameDir);
        List<String> mixins = new ArrayList<>();
        for (String name : FabricLoaderImpl.mixinConfigs()) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
                JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // Both the common and the client arrays count; each entry is qualified with the
                // config's "package" value.
                for (String side : List.of("mixins", "client")) {
                    if (config.has(side)) {
                        for (JsonElement mixin : config.getAsJsonArray(side)) {
                            mixins.add(config.get("package").getAsString() + "." + mixin.getAsString());
                        }
                    }
                }
            }
        }
        // Pins the total so a new or dropped mixin makes this test fail until the target list
        // below matches.
        assertEquals(10, mixins.size());

        // Loading the targets applies their mixins.
        List<Class<?>> targets = List.of(class_3218.class, class_4126.class, class_1646.class, class_14.class,
                class_465.class, class_863.class, class_309.class, class_310.class, class_10080.class, class_963.class);
        // One target per mixin; naming each class literal is what makes it load.
        assertEquals(mixins.size(), targets.size());
        for (String mixin : mixins) {
            // Mixin's class cache uses slash-separated names, hence the replace.
            ClassInfo info = ClassInfo.fromCache(mixin.replace('.', '/'));
            assertTrue(info != null && !info.getAppliedMixins().isEmpty(), mixin + " applied");
        }

        // The cast goes through Object so it compiles whatever class_492 itself declares; the
        // accessor exists only once the mixin is applied.
        class_492 screen = new class_492(null, class_2561.method_43470("Trade"));
        assertEquals(276, ((ContainerScreenAccessor) (Object) screen).villageMaster$imageWidth());
        assertEquals(166, ((ContainerScreenAccessor) (Object) screen).villageMaster$imageHeight());
        // A new class_10080 must carry the SoldierGear interface and start without gear.
        assertFalse(assertInstanceOf(SoldierGear.class, new class_10080()).villageMaster$hasGear());
    }
}
