/** Stand-in for Minecraft's MinecraftClient (intermediary class_310). */
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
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

    /** doItemUse: uses each hand in turn on the crosshair block, then in the air, until one is not PASS. */
    private void method_1583() {
        if (field_1724 == null || field_1687 == null) {
            return;
        }
        for (class_1268 hand : class_1268.values()) {
            if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                    && UseBlockCallback.EVENT.invoker().interact(field_1724, field_1687, hand, hit) != class_1269.field_5811) {
                return;
            }
            if (UseItemCallback.EVENT.invoker().interact(field_1724, field_1687, hand) != class_1269.field_5811) {
                return;
            }
        }
    }

    /** Stand-in only: as the game's input handling does, each pending press of the use key uses the items. */
    public void handleUseKey() {
        while (field_1690.field_1904.method_1436()) {
            method_1583();
        }
    }
}
