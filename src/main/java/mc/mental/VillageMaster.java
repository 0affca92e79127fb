/*
 * Runs once at mod start-up: it loads the settlement config, then registers blocks, items,
 * blueprints, event hooks, network payloads and commands in a fixed order, and hooks two server
 * lifecycle events. When a server starts, the server is handed to SettlementManager.get. When it
 * stops, the village preview cache and the blueprint manager are cleared, so nothing from one
 * server carries into the next. The static id helper is the shared way to build identifiers in the
 * mod's namespace.
 */
package mc.mental;

import mc.mental.block.ModBlocks;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.building.BuildingSurveyor;
import mc.mental.command.BlueprintCommands;
import mc.mental.command.SettlementCommands;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionSites;
import mc.mental.construction.FoundationCores;
import mc.mental.data.SettlementSaveFormat;
import mc.mental.food.HouseholdMeals;
import mc.mental.household.Households;
import mc.mental.item.ModItems;
import mc.mental.job.Workers;
import mc.mental.market.Shopping;
import mc.mental.network.BlueprintNetworking;
import mc.mental.network.CharterNetworking;
import mc.mental.network.QuestNetworking;
import mc.mental.network.SettlementScreenNetworking;
import mc.mental.network.SiteNetworking;
import mc.mental.network.TerritoryPayloads;
import mc.mental.placement.VillagePreview;
import mc.mental.population.Population;
import mc.mental.quest.QuestTemplates;
import mc.mental.quest.Quests;
import mc.mental.settlement.SettlementManager;
import mc.mental.simulation.AbstractSimulation;
import mc.mental.territory.TerritoryWatch;
import mc.mental.village.SettlementDiscovery;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint: loads the config and registers the mod's blocks, items, events, networking and commands.
 */
public class VillageMaster implements ModInitializer {

    public static final String MOD_ID = "village-master";
    /**
     * Logger named after MOD_ID, used for the start-up line at the end of onInitialize.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The config is loaded first, ahead of every registration call below.
        SettlementConfig.load();

        // Referencing ModBlocks runs its static registrations. Blocks are registered before items,
        // blueprints and every event hook.
        ModBlocks.init();
        ModItems.init();
        BlueprintManager.register();
        BlueprintCommands.register();

        FoundationCores.registerEvents();
        SettlementDiscovery.registerEvents();
        ConstructionSites.registerEvents();
        Households.register();
        HouseholdMeals.register();
        Shopping.register();
        Population.register();
        AbstractSimulation.register();
        Workers.register();
        CharterNetworking.register();
        BlueprintNetworking.register();
        SettlementScreenNetworking.register();
        QuestTemplates.register();
        Quests.register();
        QuestNetworking.register();
        TerritoryPayloads.register();
        TerritoryWatch.register();

        SiteNetworking.register();
        BuildingSurveyor.register();

        // SettlementCommands.register runs when this callback fires with a dispatcher, not here
        // during initialisation.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SettlementCommands.register(dispatcher));

        // The method reference receives the started server. The returned manager is discarded, so
        // the call is made only for its effect on that server's manager.
        ServerLifecycleEvents.SERVER_STARTED.register(SettlementManager::get);
        // Clear per-server caches when the server stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            VillagePreview.clearCache();
            BlueprintManager.clear();
        });

        LOGGER.info("Village Master initialised (settlement schema v{})", SettlementSaveFormat.CURRENT_VERSION);
    }

    /**
     * Builds an identifier in the mod's namespace: for example, id("town_hall_foundation_core")
     * gives village-master:town_hall_foundation_core.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
