/*
 * Initialises the client side once at mod start. It sets up key handling and the villager render
 * layers, then binds each server-to-client payload type to a static handler on a screen or
 * client-side state holder. Most handlers also receive the game client from the network context.
 * When the player disconnects, the state kept by placement, survey, site previews and territory
 * toasts is cleared. Placement and site keys are driven from client ticks, and two HUD elements
 * are drawn from the same placement and toast holders that the payloads update.
 */
package mc.mental.client;

import mc.mental.VillageMaster;
import mc.mental.client.blueprint.BlueprintCatalogueScreen;
import mc.mental.client.military.SoldierGearLayer;
import mc.mental.client.placement.ClientPlacement;
import mc.mental.client.placement.PlacementHud;
import mc.mental.client.placement.PlacementKeys;
import mc.mental.client.quest.MerchantQuestTab;
import mc.mental.client.quest.QuestScreen;
import mc.mental.client.render.WorldOverlays;
import mc.mental.client.screen.SettlementScreen;
import mc.mental.client.site.SiteKeys;
import mc.mental.client.site.SitePreviews;
import mc.mental.client.survey.ClientSurvey;
import mc.mental.client.survey.SurveyScreen;
import mc.mental.client.territory.TerritoryToast;
import mc.mental.network.BlueprintPayloads;
import mc.mental.network.BuildingPayloads;
import mc.mental.network.CharterPayloads;
import mc.mental.network.QuestPayloads;
import mc.mental.network.SettlementScreenPayloads;
import mc.mental.network.SitePayloads;
import mc.mental.network.TerritoryPayloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_4004;
import net.minecraft.class_963;

/**
 * Client entry point. Registers keybinds, payload receivers, tick and render hooks,
 * and the HUD elements for the placement panel and territory toasts.
 */
@Environment(EnvType.CLIENT)
public class VillageMasterClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Both key groups are initialised here, before SiteKeys::tick is hooked into the
        // end-of-tick event further down.
        PlacementKeys.init();
        SiteKeys.init();
        registerSoldierRendering();

        // The charter flow arrives as three payloads (Start, Report, Result), all routed to
        // ClientPlacement; Report is handled from the payload alone, while Start and Result also
        // get the client.
        ClientPlayNetworking.registerGlobalReceiver(CharterPayloads.Start.TYPE, (payload, context) ->
                ClientPlacement.onStart(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(CharterPayloads.Report.TYPE, (payload, context) ->
                ClientPlacement.onReport(payload));
        ClientPlayNetworking.registerGlobalReceiver(CharterPayloads.Result.TYPE, (payload, context) ->
                ClientPlacement.onResult(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(SettlementScreenPayloads.Overview.TYPE, (payload, context) ->
                SettlementScreen.onOverview(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(QuestPayloads.QuestView.TYPE, (payload, context) ->
                QuestScreen.onQuestView(context.client(), payload));
        // The merchant quest tab sets itself up through its own register call rather than through
        // a receiver bound here.
        MerchantQuestTab.register();
        ClientPlayNetworking.registerGlobalReceiver(BuildingPayloads.Survey.TYPE, (payload, context) ->
                SurveyScreen.onSurvey(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(BlueprintPayloads.Catalogue.TYPE, (payload, context) ->
                BlueprintCatalogueScreen.onCatalogue(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(SitePayloads.Preview.TYPE, (payload, context) ->
                SitePreviews.onPreview(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(SitePayloads.Clear.TYPE, (payload, context) ->
                SitePreviews.onClear(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(TerritoryPayloads.Crossing.TYPE, (payload, context) ->
                TerritoryToast.onCrossing(context.client(), payload));

        // Clearing these holders on disconnect keeps a placement, survey, preview or toast from
        // one connection from surviving into the next server session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientPlacement.reset();
            ClientSurvey.reset();
            SitePreviews.clearAll();
            TerritoryToast.clear();
        });
        ClientSurvey.register();
        // Placement advances at the start of each client tick and site keys are polled at its end,
        // so within one tick the placement update always runs first.
        ClientTickEvents.START_CLIENT_TICK.register(ClientPlacement::tick);
        WorldOverlays.register();
        ClientTickEvents.END_CLIENT_TICK.register(SiteKeys::tick);

        // Both elements are attached just before the vanilla chat layer, so chat draws after them
        // and over them; each id is built with VillageMaster.id.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                VillageMaster.id("placement_panel"), PlacementHud::render);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                VillageMaster.id("territory_toast"), TerritoryToast::render);
    }

    /**
     * Adds the villager clothing layer and the soldier gear layer to every villager
     * renderer, including renderers that extend the vanilla one.
     */
    private static void registerSoldierRendering() {
        // The callback runs for each living-entity renderer, and the instanceof test limits the
        // two layers to class_963 renderers and their subclasses.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof class_963 villagerRenderer) {
                // The clothing layer is registered before the soldier gear layer, so the gear
                // layer is added after it.
                registrationHelper.register(new class_4004<>(villagerRenderer));
                // The gear layer also takes two values from the registration context, passed
                // through unchanged.
                registrationHelper.register(new SoldierGearLayer(villagerRenderer,
                        context.method_32170(), context.method_64072()));
            }
        });
    }
}
