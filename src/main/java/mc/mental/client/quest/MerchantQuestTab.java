/*
 * Registers a hook on every screen init. For merchant screens, it adds a tab button just left of
 * the container panel. Clicking the tab sends an empty QuestsForTrade payload to the server, so
 * nothing is read client-side here. register must run before merchant screens open, and each call
 * adds another listener.
 */
package mc.mental.client.quest;

import mc.mental.client.mixin.ContainerScreenAccessor;
import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.LedgerTab;
import mc.mental.network.QuestPayloads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_492;

/**
 * Adds a quests tab on the merchant screen that asks the server for the quests of the current trade.
 */
@Environment(EnvType.CLIENT)
public final class MerchantQuestTab {

    /**
     * The tab's label key is this prefix followed by "tab".
     */
    private static final String KEY = "screen.village-master.quest.";
    private static final int TAB_WIDTH = 58;
    private static final int TAB_HEIGHT = 20;

    private MerchantQuestTab() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_492 merchant)) {
                return;
            }
            ContainerScreenAccessor accessor = (ContainerScreenAccessor) merchant;
            // This is the panel's left edge minus the tab width plus one, so the tab overlaps the
            // panel by one pixel. With scaledWidth 480 and imageWidth 276, x = 102 − 58 + 1 = 45.
            int x = (scaledWidth - accessor.villageMaster$imageWidth()) / 2 - TAB_WIDTH + 1;
            int y = (scaledHeight - accessor.villageMaster$imageHeight()) / 2 + 8;
            // Math.max keeps the tab on screen when the panel nearly touches the left edge.
            Screens.getButtons(screen).add(new LedgerTab(
                Math.max(0, x), y, TAB_WIDTH, TAB_HEIGHT,
                class_2561.method_43471(KEY + "tab"),
                Glyphs.SURVEY, false,
                () -> ClientPlayNetworking.send(new QuestPayloads.QuestsForTrade())
            ));
        });
    }
}
