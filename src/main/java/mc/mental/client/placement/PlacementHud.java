/*
 * Draws a panel in the top-left corner for the current placement session, with a title, a coloured
 * status seal, wrapped issue lines, any rejection, a confirming note and key hints. Each frame it
 * reads the session through ClientPlacement.session(), builds parallel lists of lines, colours and
 * bullet flags, and sizes the panel from the widest text before drawing.
 */
package mc.mental.client.placement;

import java.util.ArrayList;
import java.util.List;

import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.Ledger;
import mc.mental.placement.PlacementIssue;
import mc.mental.placement.PlacementReport;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_9779;

// HUD panel for the active placement session.
@Environment(EnvType.CLIENT)
public final class PlacementHud {
    /**
     * At most five issues are listed, and any extras collapse into one line giving their count, so
     * eight issues show five lines plus "more" with 3.
     */
    private static final int MAX_ISSUE_LINES = 5;
    private static final int MARGIN = 8;
    private static final int PAD = 7;
    /**
     * Text wraps at 42% of graphics.method_51421(), but never below 150: a width of 480 gives 201,
     * and 300 gives 126, which is raised to 150.
     */
    private static final float MAX_WIDTH_FRACTION = 0.42f;
    private static final int MIN_WRAP_WIDTH = 150;

    private PlacementHud() {
    }

    public static void render(class_332 graphics, class_9779 deltaTracker) {
        PlacementSession session = ClientPlacement.session();
        class_310 mc = class_310.method_1551();
        if (session == null || mc.field_1690.field_1842) {
            return;
        }
        class_327 font = mc.field_1772;
        int wrapWidth = Math.max(MIN_WRAP_WIDTH, (int) (graphics.method_51421() * MAX_WIDTH_FRACTION));
        PlacementReport.Status status = session.displayedStatus();
        // With no target the status reads no_target, with a target but no displayed status it
        // reads checking, and otherwise it shows the report's status.
        class_2561 statusText = session.placement() == null
            ? class_2561.method_43471("placement.village-master.hud.no_target")
            : status == null
                ? class_2561.method_43471("placement.village-master.hud.checking")
                : statusText(status);
        int statusColour = session.placement() == null || status == null
            ? Ledger.INK_MUTED
            : switch (status) {
                case VALID -> Ledger.MOSS;
                case NEEDS_PREPARATION -> Ledger.AMBER;
                case INVALID -> Ledger.WAX;
            };

        // Index i in these three lists describes the same line, so every add must go to all three.
        List<class_5481> reasons = new ArrayList<>();
        List<Integer> reasonColours = new ArrayList<>();
        List<Boolean> bullets = new ArrayList<>();
        if (status != null && session.placement() != null) {
            List<PlacementIssue> issues = session.report.issues();
            for (int index = 0; index < Math.min(issues.size(), MAX_ISSUE_LINES); index++) {
                var issue = issues.get(index);
                int colour = switch (issue.severity()) {
                    case ERROR -> Ledger.WAX;
                    case WARNING -> Ledger.AMBER;
                    case INFO -> Ledger.INK_MUTED;
                };
                boolean first = true;
                // Wrapping at wrapWidth minus 10 leaves room for the 7-pixel bullet indent; only
                // an issue's first wrapped line gets a bullet.
                for (class_5481 line : font.method_1728(issue.message(), wrapWidth - 10)) {
                    reasons.add(line);
                    reasonColours.add(colour);
                    bullets.add(first);
                    first = false;
                }
            }
            if (issues.size() > MAX_ISSUE_LINES) {
                for (class_5481 line : font.method_1728(
                    class_2561.method_43469("placement.village-master.hud.more", issues.size() - MAX_ISSUE_LINES),
                    wrapWidth - 10
                )) {
                    reasons.add(line);
                    reasonColours.add(Ledger.INK_FAINT);
                    bullets.add(false);
                }
            }
        }
        // The rejection is shown even when no status is displayed, unlike issues.
        if (session.lastRejection != null) {
            boolean firstLine = true;
            for (class_5481 line : font.method_1728(session.lastRejection, wrapWidth - 10)) {
                reasons.add(line);
                reasonColours.add(Ledger.WAX);
                bullets.add(firstLine);
                firstLine = false;
            }
        }
        if (session.confirmPending) {
            reasons.add(class_2561.method_43471("placement.village-master.hud.confirming").method_30937());
            reasonColours.add(Ledger.INK_MUTED);
            bullets.add(false);
        }

        // The height hint joins the Raise and Lower key names with a slash and appends the signed
        // offset, such as +3, +0 or -2.
        List<class_2561> controls = List.of(
            control(mc.field_1690.field_1904.method_16007(), "confirm"),
            control(PlacementKeys.ROTATE.method_16007(), "rotate"),
            control(PlacementKeys.MIRROR.method_16007(), "mirror"),
            control(PlacementKeys.RAISE.method_16007().method_27661()
                .method_27693("/").method_10852(PlacementKeys.LOWER.method_16007()), "height")
                .method_27661().method_10852(class_2561.method_43470(" " + (session.yOffset >= 0 ? "+" : "") + session.yOffset)),
            control(class_2561.method_43470("Esc"), "cancel")
        );

        class_2561 title = class_2561.method_43469("placement.village-master.hud.placing",
            class_2561.method_43471(session.nameKey));
        // The title gets 22 extra for its icon offset, the status 16 for the seal, and each reason
        // 8 for its bullet indent.
        int width = Math.max(font.method_27525(title) + 22, font.method_27525(statusText) + 16);
        for (class_5481 reason : reasons) {
            width = Math.max(width, font.method_30880(reason) + 8);
        }
        int controlsWidth = 0;
        for (class_2561 line : controls) {
            controlsWidth = Math.max(controlsWidth, font.method_27525(line));
        }
        // Content width is capped at wrapWidth, but the control hints are never cut: if they are
        // wider, they set the width.
        width = Math.max(Math.min(width, wrapWidth), controlsWidth);
        // This is 20 for the title row, 14 for the seal, 6 for the gaps around the rule, and 11
        // for each reason and control line, matching the y steps below.
        int height = 20 + 14 + reasons.size() * 11 + 6 + controls.size() * 11;

        // The page adds PAD on every side, so text starts 15 pixels in from the corner.
        Ledger.page(graphics, MARGIN, MARGIN, width + PAD * 2, height + PAD * 2);
        int x = MARGIN + PAD;
        int y = MARGIN + PAD;

        Ledger.icon(graphics, Glyphs.SETTLEMENT, x, y - 1);
        graphics.method_51439(font, title, x + 20, y + 4, Ledger.INK, false);
        y += 20;
        Ledger.seal(graphics, font, statusText, x, y, statusColour);
        y += 14 + 2;

        for (int index = 0; index < reasons.size(); index++) {
            // A bullet is a 3 by 3 square in the line's colour, drawn 3 pixels below the top of
            // the line.
            if (bullets.get(index)) {
                graphics.method_25294(x, y + 3, x + 3, y + 6, reasonColours.get(index));
            }
            graphics.method_51430(font, reasons.get(index), x + 7, y, reasonColours.get(index), false);
            y += 11;
        }
        y += 4;
        Ledger.rule(graphics, x, y - 2, width);
        for (class_2561 line : controls) {
            graphics.method_51439(font, line, x, y, Ledger.INK_MUTED, false);
            y += 11;
        }
    }

    private static class_2561 statusText(PlacementReport.Status status) {
        return switch (status) {
            case VALID -> class_2561.method_43471("placement.village-master.hud.valid");
            case NEEDS_PREPARATION -> class_2561.method_43471("placement.village-master.hud.needs_preparation");
            case INVALID -> class_2561.method_43471("placement.village-master.hud.invalid");
        };
    }

    /**
     * Builds "[key] action", taking the label from placement.village-master.hud.control plus the
     * action name.
     */
    private static class_2561 control(class_2561 key, String action) {
        return class_2561.method_43470("[").method_10852(key).method_27693("] ")
            .method_10852(class_2561.method_43471("placement.village-master.hud.control." + action));
    }
}
