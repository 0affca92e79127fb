/** Stand-in for Minecraft's MinecraftClient (intermediary class_310). */
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import org.jetbrains.annotations.Nullable;

/**
 * The client: its player, world, open screen and what the crosshair points at, all set by the host.
 * There is no game loop here; the host ticks and renders.
 */
public class class_310 {
    private static @Nullable class_310 instance;

    /** currentScreen */
    public @Nullable class_437 field_1755;
    /** player */
    public @Nullable class_746 field_1724;
    /** world */
    public @Nullable class_638 field_1687;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** crosshairTarget */
    public @Nullable class_239 field_1765;
    /** keyboard */
    public final class_309 field_1774 = new class_309(this);
    /** Stand-in only: the server side of a use (the host sets it). */
    public @Nullable ServerUse serverUse;
    private final class_1041 window;

    /** Stand-in only: the host makes the one client, with the window's scaled size; it becomes the instance. */
    public class_310(int scaledWidth, int scaledHeight) {
        this.window = new class_1041(1L, scaledWidth, scaledHeight);
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** setScreen: the old screen is removed, the new one initialised at the window's scaled size. */
    public void method_1507(@Nullable class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        if (old != null) {
            old.method_25432();
        }
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /**
     * doItemUse: for each hand in turn, uses the entity or block at the crosshair, then the held item in the air,
     * until a use is accepted. Each use fires Fabric's client-side callback, then is carried to the server (as the
     * game's interaction manager sends it on) unless the callback failed it.
     */
    private void method_1583() {
        if (field_1724 == null || field_1687 == null) {
            return;
        }
        for (class_1268 hand : class_1268.values()) {
            if (field_1765 instanceof class_3966 hit && use(hand, hit, UseEntityCallback.EVENT.invoker()
                    .interact(field_1724, field_1687, hand, hit.method_17782(), hit))) {
                return;
            }
            if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                    && use(hand, hit, UseBlockCallback.EVENT.invoker().interact(field_1724, field_1687, hand, hit))) {
                return;
            }
            if (!field_1724.method_5998(hand).method_7960()
                    && use(hand, null, UseItemCallback.EVENT.invoker().interact(field_1724, field_1687, hand))) {
                return;
            }
        }
    }

    private boolean use(class_1268 hand, @Nullable class_239 target, class_1269 clientResult) {
        class_1269 serverResult = serverUse == null ? class_1269.field_5811 : serverUse.use(hand, target);
        return clientResult != class_1269.field_5811 || serverResult != class_1269.field_5811;
    }

    /** Stand-in only: as the game's input handling does, each pending press of the use key uses the items. */
    public void handleUseKey() {
        while (field_1690.field_1904.method_1436()) {
            method_1583();
        }
    }

    /** Stand-in only: performs a use of the hand on the server, at the target (null: in the air). */
    @FunctionalInterface
    public interface ServerUse {
        class_1269 use(class_1268 hand, @Nullable class_239 target);
    }
}
