/*
 * Keeps one border-crossing toast in static fields. onCrossing fills the title, detail, accent and
 * start time, and render, called each frame, draws them in the top-right corner, fading in over
 * 150 ms and out over the last 800 ms of four seconds. Once that time has passed, render calls
 * clear, which empties the fields that shown reads. Because all state is static there is at most
 * one toast, and each new crossing overwrites it and restarts its clock.
 */
package mc.mental.client.territory;

import java.util.Optional;

import mc.mental.client.placement.ClientPlacement;
import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.Ledger;
import mc.mental.network.TerritoryPayloads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;

/**
 * The toast shown when the player crosses a settlement border: a moss accent when entering, amber when
 * leaving into the wilds. It only renders what the server sent.
 */
@Environment(EnvType.CLIENT)
public final class TerritoryToast {

    /**
     * Prefix for every translation key used here; the suffixes are entering, leaving,
     * detail_member, detail_visitor and detail_wilds.
     */
    private static final String KEY = "territory.village-master.";

    private static final int MARGIN = 8;
    private static final int PAD = 7;
    private static final long SHOWN_MILLIS = 4_000L;
    private static final long FADE_MILLIS = 800L;

    /**
     * Null means no toast: render draws only when both title and detail are set.
     */
    private static @Nullable class_2561 title;
    private static @Nullable class_2561 detail;
    private static int accent = Ledger.MOSS;
    private static long shownAt;

    private TerritoryToast() {
    }

    /**
     * A crossing just arrived. Showing a new one replaces an old one: never two competing.
     */
    public static void onCrossing(class_310 mc, TerritoryPayloads.Crossing crossing) {
        String sign = crossing.entering() ? "entering" : "leaving";
        title = class_2561.method_43469(KEY + sign, crossing.name());

        // Entering shows the level and population under a member or visitor key; leaving shows a
        // fixed wilds line with no arguments.
        detail = crossing.entering()
                ? class_2561.method_43469(KEY + (crossing.member() ? "detail_member" : "detail_visitor"),
                        class_2561.method_43471(crossing.levelKey()), crossing.population())
                : class_2561.method_43471(KEY + "detail_wilds");

        accent = crossing.entering() ? Ledger.MOSS : Ledger.AMBER;
        // Resetting the start time restarts the full four seconds, even if an older toast was
        // still fading out.
        shownAt = class_156.method_658();
    }

    /**
     * The title on the toast right now, or empty once it has gone.
     */
    public static Optional<class_2561> shown() {
        // Only clear sets title back to null, and render calls clear once time runs out, so this
        // stays present until a render frame after expiry.
        return Optional.ofNullable(title);
    }

    /**
     * Removes the toast.
     */
    public static void clear() {
        title = null;
        detail = null;
        shownAt = 0L;
    }

    public static void render(class_332 graphics, class_9779 deltaTracker) {
        var mc = class_310.method_1551();
        // These checks return before the expiry check, so a hidden toast is cleared only by a
        // later frame that gets past them.
        if (title == null || detail == null || mc.field_1690.field_1842 || ClientPlacement.isActive()) {
            return;
        }

        long shownFor = class_156.method_658() - shownAt;
        if (shownFor > SHOWN_MILLIS) {
            clear();
            return;
        }

        // Fade-out is linear over the last 800 ms: at 3600 ms it is (4000 - 3600) / 800 = 0.5.
        // Before that it fades in, 0.5 at 75 ms, and holds at 1 from 150 ms.
        float fade = shownFor > SHOWN_MILLIS - FADE_MILLIS
                ? (SHOWN_MILLIS - shownFor) / (float) FADE_MILLIS
                : Math.min(1f, shownFor / 150f);

        class_327 font = mc.field_1772;
        // The title is 20 wider for the icon before it: with a title 80 wide and a detail 90 wide,
        // this is max(100, 90) + 4 = 104, and width becomes 118.
        int textWidth = Math.max(font.method_27525(title) + 20, font.method_27525(detail)) + 4;
        int width = textWidth + PAD * 2;
        int height = 13 + 14;

        // Pinned to the top-right corner of the screen.
        int x = Math.max(MARGIN, graphics.method_51421() - MARGIN - width);
        int y = MARGIN;

        page(graphics, x, y, width, height + PAD * 2, fade);

        int textX = x + PAD;
        int rowY = y + PAD;
        Ledger.icon(graphics, Glyphs.TERRITORY, textX, rowY - 2);
        graphics.method_51439(font, title, textX + 20, rowY + 1, fade(Ledger.INK, fade), false);

        int detailY = rowY + 14;
        graphics.method_25294(textX, detailY + 2, textX + 3, detailY + 5, fade(accent, fade));
        graphics.method_51439(font, detail, textX + 7, detailY, fade(Ledger.INK_MUTED, fade), false);
    }

    /**
     * Like {@link Ledger#page}, but faded as a whole and without the shaded inner edge.
     */
    private static void page(class_332 graphics, int x, int y, int width, int height, float alpha) {
        graphics.method_25294(x - 3, y - 3, x + width + 3, y + height + 3, fade(Ledger.FRAME, alpha));
        graphics.method_25294(x - 2, y - 2, x + width + 2, y + height + 2, fade(Ledger.FRAME_EDGE, alpha));
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, fade(Ledger.FRAME, alpha));
        graphics.method_25294(x, y, x + width, y + height, fade(Ledger.PAGE, alpha));
    }

    /**
     * Scales only the alpha byte and keeps RGB: 0xFF at fade 0.5 becomes 127, and the clamp stops
     * fades outside 0 to 1 from wrapping the byte.
     */
    private static int fade(int argb, float fade) {
        int alpha = (int) (((argb >>> 24) & 0xFF) * Math.clamp(fade, 0f, 1f));
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }
}
