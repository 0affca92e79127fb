package mc.mental.client.ui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * The Ledger's drawing kit: a pale page in a dark frame, rules, wells, bars, sealed badges and item
 * icons, with the palette they share.
 */
@Environment(EnvType.CLIENT)
public final class Ledger {

    // The page.
    public static final int PAGE = 0xFFE9DEC3;
    /**
     * All colours here are ARGB with alpha 0xFF, so they paint over whatever lies beneath.
     */
    public static final int PAGE_SHADE = 0xFFDFD2B2;
    public static final int PAGE_SUNK = 0xFFCFC098;

    // The frame.
    public static final int FRAME = 0xFF3F2E20;
    public static final int FRAME_EDGE = 0xFF6B4E33;

    // The ink.
    public static final int INK = 0xFF2B2118;
    public static final int INK_MUTED = 0xFF6F604A;
    public static final int INK_FAINT = 0xFF8C7D66;

    // The seals.
    public static final int WAX = 0xFF9E3B2E;
    public static final int MOSS = 0xFF4C6B2F;
    public static final int AMBER = 0xFFA8761F;

    /**
     * A translucent wash for a rect already lying on the page: a tab row, a card, a hovered line.
     */
    public static final int ROW_HOVER = 0x33CFC098;

    /**
     * The height of one ruled line.
     */
    public static final int LINE = 11;

    /**
     * How much space is kept inside a frame, on every side.
     */
    public static final int PAD = 10;

    private Ledger() {
    }

    /**
     * A sheet of paper, framed, with a shaded inner edge.
     */
    public static void page(class_332 graphics, int x, int y, int width, int height) {
        // Each fill is one pixel smaller than the last, leaving rings of FRAME, FRAME_EDGE, FRAME
        // outside the given rect. The rect itself is all page.
        graphics.method_25294(x - 3, y - 3, x + width + 3, y + height + 3, FRAME);
        graphics.method_25294(x - 2, y - 2, x + width + 2, y + height + 2, FRAME_EDGE);
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, FRAME);
        graphics.method_25294(x, y, x + width, y + height, PAGE);
        // The shaded edges are drawn after the page fill so they land on top of it.
        graphics.method_25294(x, y, x + width, y + 1, PAGE_SHADE);
        graphics.method_25294(x, y + height - 1, x + width, y + height, PAGE_SHADE);
        graphics.method_25294(x, y, x + 1, y + height, PAGE_SHADE);
        graphics.method_25294(x + width - 1, y, x + width, y + height, PAGE_SHADE);
    }

    /**
     * A single rule across the page.
     */
    public static void rule(class_332 graphics, int x, int y, int width) {
        graphics.method_25294(x, y, x + width, y + 1, PAGE_SUNK);
    }

    /**
     * A sunken well to sit a bar, a swatch, or anything that holds something.
     */
    public static void well(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, PAGE_SUNK);
    }

    /**
     * A sunken well holding a bar filled to {@code fraction}, clamped to [0, 1].
     */
    public static void bar(class_332 graphics, int x, int y, int width, int height, double fraction, int colour) {
        well(graphics, x, y, width, height);
        // The fill spans width - 2, leaving a one-pixel margin each side; width 52 at 0.5 fills
        // 25.
        int filled = (int) Math.round(Math.clamp(fraction, 0.0, 1.0) * (width - 2));
        graphics.method_25294(x + 1, y + 1, x + 1 + filled, y + height - 1, colour);
        // Faint rules along the top and bottom edge of the well.
        graphics.method_25294(x, y, x + width, y + 1, INK_FAINT);
        graphics.method_25294(x, y + height - 1, x + width, y + height, INK_FAINT);
    }

    /**
     * A sealed badge in the given colour. Returns the x to put the next one at.
     */
    public static int seal(class_332 graphics, class_327 font, class_2561 text, int x, int y, int colour) {
        // Four pixels either side of the text; the badge height is fixed at 12 whatever the font.
        int width = font.method_27525(text) + 8;
        chamfer(graphics, x, y, width, 12, colour);
        graphics.method_51439(font, text, x + 4, y + 2, PAGE, false);
        return x + width;
    }

    /**
     * A rect with its corners knocked off.
     */
    public static void chamfer(class_332 graphics, int x, int y, int width, int height, int colour) {
        // The centre fill skips the outer columns, and the side columns skip the top and bottom
        // rows, so the four corner pixels stay empty.
        graphics.method_25294(x + 1, y, x + width - 1, y + height, colour);
        graphics.method_25294(x, y + 1, x + 1, y + height - 1, colour);
        graphics.method_25294(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    /**
     * A scaled title in ink.
     */
    public static void title(class_332 graphics, class_327 font, class_2561 text, int x, int y, float scale) {
        title(graphics, font, text, x, y, scale, Integer.MAX_VALUE);
    }

    /**
     * A scaled title in ink, cut to fit {@code maxWidth} so that it can never run into the widgets
     * sitting beside it.
     */
    public static void title(class_332 graphics, class_327 font, class_2561 text, int x, int y, float scale, int maxWidth) {
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale(scale, scale);
        // The limit is divided because fit measures in unscaled units; maxWidth 100 at scale 2
        // allows 50. MAX_VALUE passes through as no limit.
        int limit = maxWidth == Integer.MAX_VALUE ? maxWidth : (int) (maxWidth / scale);
        graphics.method_51430(font, fit(font, text, limit), 0, 0, INK, false);
        graphics.method_51448().popMatrix();
    }

    /**
     * A heading with the item that names the thing, its words in amber, and a rule running off to the
     * right. Returns the y to start the body at.
     */
    public static int heading(class_332 graphics, class_327 font, class_1799 glyph, class_2561 text, int x, int y, int width) {
        icon(graphics, glyph, x, y - 4);
        graphics.method_51439(font, text, x + 20, y, AMBER, false);

        // The text starts at x + 20, so this is its end plus a 2 px gap; the rule only appears
        // when that end is inside width.
        int textEnd = x + 22 + font.method_27525(text);
        if (textEnd < x + width) {
            rule(graphics, textEnd + 4, y + 4, x + width - textEnd - 4);
        }
        // Three pixels past one line, to separate the heading from its body.
        return y + LINE + 3;
    }

    /**
     * One line of body copy.
     */
    public static int line(class_332 graphics, class_327 font, class_2561 text, int x, int y, int colour) {
        graphics.method_51439(font, text, x, y, colour, false);
        return y + LINE;
    }

    /**
     * A muted label with its value ruled to the right edge; the value drops to the next line when the
     * two would not fit side by side.
     */
    public static int entry(class_332 graphics, class_327 font, class_2561 label, class_2561 value, int x, int y, int width, int colour) {
        graphics.method_51439(font, label, x, y, INK_MUTED, false);
        // When the value drops, the call uses two lines and returns the y below the value.
        if (font.method_27525(label) + font.method_27525(value) + 8 > width) {
            y += LINE;
        }
        graphics.method_51439(font, value, x + width - font.method_27525(value), y, colour, false);
        return y + LINE;
    }

    /**
     * A name set against its amount, the amount ruled to the right edge and the name cut to fit.
     */
    public static int row(class_332 graphics, class_327 font, class_2561 label, int labelColour, class_2561 value, int valueColour, int x, int y, int width) {
        int valueWidth = font.method_27525(value);
        // The label gets what is left after the value and a 6 px gap; if nothing is left, it draws
        // nothing.
        graphics.method_51430(font, fit(font, label, width - valueWidth - 6), x, y, labelColour, false);
        graphics.method_51439(font, value, x + width - valueWidth, y, valueColour, false);
        return y + LINE;
    }

    /**
     * A line of the page, cut to fit the column.
     */
    public static int lineWithin(class_332 graphics, class_327 font, class_2561 text, int x, int y, int maxWidth, int colour) {
        graphics.method_51430(font, fit(font, text, maxWidth), x, y, colour, false);
        return y + LINE;
    }

    private static final String ELLIPSIS = "...";

    /**
     * Cuts a line to fit, and only when it must: a line that already fits goes through untouched, with
     * every scrap of its own styling.
     */
    public static class_5481 fit(class_327 font, class_2561 text, int maxWidth) {
        // A width of zero or less yields nothing at all, not even an ellipsis.
        if (maxWidth <= 0) {
            return class_5481.field_26385;
        }
        if (font.method_27525(text) <= maxWidth) {
            return text.method_30937();
        }
        // Room for the ellipsis is taken first; when maxWidth is narrower than it, nothing of the
        // text is kept.
        class_5348 cut = class_5348.method_29433(
                font.method_1714(text, Math.max(0, maxWidth - font.method_1727(ELLIPSIS))),
                class_5348.method_29430(ELLIPSIS));
        return class_2477.method_10517().method_30934(cut);
    }

    /**
     * Wraps a line to the page and prints it, stopping before it runs past {@code maxY}.
     */
    public static int wrappedWithin(class_332 graphics, class_327 font, class_2561 text, int x, int y, int width, int maxY, int colour) {
        for (class_5481 split : font.method_1728(text, width)) {
            // Stops before any line whose bottom would pass maxY; the rest is dropped, and y comes
            // back unchanged if not even the first fits.
            if (y + LINE > maxY) {
                break;
            }
            graphics.method_51430(font, split, x, y, colour, false);
            y += LINE;
        }
        return y;
    }

    /**
     * Wraps a line to the page and prints it.
     */
    public static int wrapped(class_332 graphics, class_327 font, class_2561 text, int x, int y, int width, int colour) {
        // There is no bound here, so the returned y grows by LINE for every wrapped line.
        List<class_5481> lines = font.method_1728(text, width);
        for (class_5481 split : lines) {
            graphics.method_51430(font, split, x, y, colour, false);
            y += LINE;
        }
        return y;
    }

    /**
     * An item drawn at full size.
     */
    public static void icon(class_332 graphics, class_1799 stack, int x, int y) {
        graphics.method_51427(stack, x, y);
    }

    /**
     * An item drawn at half size.
     */
    public static void smallIcon(class_332 graphics, class_1799 stack, int x, int y) {
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        // Half of the usual 16 px item is 8, the height callers centre text rows on.
        graphics.method_51448().scale(0.5f, 0.5f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().popMatrix();
    }

    /**
     * Chooses a colour for a percentage: moss from 60, ink from 40, amber from 25, wax below.
     */
    public static int rating(int percent) {
        // Each bound is inclusive: 60 gives moss, 59 ink, 25 amber, 24 wax, and anything negative
        // wax.
        return percent >= 60 ? MOSS : percent >= 40 ? INK : percent >= 25 ? AMBER : WAX;
    }
}
