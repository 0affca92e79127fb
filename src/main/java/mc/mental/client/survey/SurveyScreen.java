package mc.mental.client.survey;

import mc.mental.building.BuildingType;
import mc.mental.building.SurveyCounts;
import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.Ledger;
import mc.mental.client.ui.LedgerButton;
import mc.mental.network.BlueprintPayloads;
import mc.mental.network.BuildingPayloads;
import mc.mental.placement.PlacementIssue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;

/**
 * The survey terminal screen: what the scanned volume holds and, unless it is already a registered building, which
 * building types it could be registered as.
 * <p>
 * It is drawn in the ledger's own style ({@link Ledger}).
 */
@Environment(EnvType.CLIENT)
public class SurveyScreen extends class_437 {
    private static final String KEY = "screen.village-master.survey.";

    private static final int MAX_WIDTH = 540;
    /** Down to here, the gutter shrinks until the widest register title fits its column unbroken. */
    private static final int MIN_GUTTER = 2;
    private static final int MAX_HEIGHT = 230;
    private static final int PAD = 10;
    private static final int LINE = 11;
    /** Lines reserved for the message strip. */
    private static final int MESSAGE_LINES = 2;

    /** Replaceable: a newer scan may arrive while the screen is open. */
    private BuildingPayloads.Survey survey;
    @Nullable private class_342 nameBox;
    /** Kept across rescans so a fresh scan never loses a typed field. */
    private String previousName = "";

    private int mouseX;
    private int mouseY;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public SurveyScreen(BuildingPayloads.Survey survey) {
        super(class_2561.method_43471(KEY + "title"));
        this.survey = survey;
    }

    /**
     * Entry point for the result payload: swap payloads if this screen is already open (rescan), open it otherwise.
     */
    public static void onSurvey(class_310 client, BuildingPayloads.Survey payload) {
        // Reset the client-side survey state before adopting the new result.
        ClientSurvey.reset();
        if (client.field_1755 instanceof SurveyScreen screen) {
            screen.survey = payload;
            // The widgets are rebuilt so that the buttons match the new payload's validations and
            // existing building.
            screen.method_41843();
        } else {
            client.method_1507(new SurveyScreen(payload));
        }
    }

    public BuildingPayloads.Survey survey() {
        return survey;
    }

    /**
     * The button row: the only thing anchored to the panel's bottom, the last row.
     */
    private int buttonRowY() {
        // For example, with top 20 and panel height 230, the buttons sit at y 220 and the capture
        // row at 200.
        return this.top + this.panelHeight - PAD - 20;
    }

    /**
     * The capture row, above the buttons; it is present whether or not a building is registered here.
     */
    private int captureRowY() {
        return buttonRowY() - 20;
    }

    /**
     * The message's top edge; the message ends above the capture row.
     */
    private int messageTop() {
        // Two lines of 11 plus a 3-pixel gap: with the capture row at 200 the message starts at
        // 175.
        return captureRowY() - 3 - MESSAGE_LINES * LINE;
    }

    /**
     * The bottom edge of the content area: above the message strip when there is one, otherwise above the capture
     * row.
     */
    private int contentBottom() {
        // The 5-pixel gap leaves room for the rule drawn at this edge.
        return (survey.message().isPresent() ? messageTop() : captureRowY()) - 5;
    }

    /**
     * Capture names are limited to letters, digits, spaces, underscores and hyphens.
     */
    private static boolean isPlainName(String value) {
        // An empty value passes, because allMatch is true on no characters, so the box can be
        // cleared. Only ASCII letters and digits count, so accented letters are rejected.
        return value.chars().allMatch(
            (c) -> c == ' ' || c == '_' || c == '-'
                || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'));
    }

    /**
     * Sends a capture request for the surveyed bounds under the typed name and closes the screen.
     */
    private void capture() {
        // A blank name sends nothing and leaves the screen open.
        if (nameBox != null && !nameBox.method_1882().isBlank()) {
            previousName = nameBox.method_1882();
            ClientPlayNetworking.send(new BlueprintPayloads.Capture(survey.bounds(), previousName));
            method_25419();
        }
    }

    /**
     * The longest a register title wants to be on one line, in real pixels.
     */
    private int widestHeading() {
        int widest = 0;
        for (BuildingPayloads.TypeValidation validation : survey.validations()) {
            widest = Math.max(widest,
                field_22793.method_27525(class_2561.method_43471(validation.type().translationKey())));
        }
        return widest;
    }

    /**
     * The largest gutter, from 10 down to {@link #MIN_GUTTER}, at which even the widest title still fits its column.
     */
    private int gutter(int columns) {
        int needed = widestHeading();
        // Candidates run from 10 down to 3. If none fits, MIN_GUTTER is returned even though the
        // widest title may still wrap. For example, with a panel 540 wide and 4 columns, a gutter
        // of 10 gives (540 - 50) / 4 = 122 pixels per column.
        for (int candidate = 10; candidate > MIN_GUTTER; candidate--) {
            if ((panelWidth - candidate * (columns + 1)) / columns >= needed) {
                return candidate;
            }
        }
        return MIN_GUTTER;
    }

    private int columnWidth(int columns) {
        return (panelWidth - gutter(columns) * (columns + 1)) / columns;
    }

    private int columnX(int index, int columns) {
        int gutter = gutter(columns);
        return left + gutter + index * (columnWidth(columns) + gutter);
    }

    @Override
    protected void method_25426() {
        // On the first init nameBox is still null, so the stored name stands. On later inits the
        // text is read from the old box before a new box replaces it.
        previousName = nameBox != null ? nameBox.method_1882() : previousName;

        // The panel keeps at least 10 pixels of margin on each side. On a 400-pixel-wide screen it
        // is 380 wide with left at 10, and on a wide screen it stops at 540 and is centred.
        panelWidth = Math.min(MAX_WIDTH, this.field_22789 - 20);
        panelHeight = Math.min(MAX_HEIGHT, this.field_22790 - 20);
        left = (this.field_22789 - panelWidth) / 2;
        top = (this.field_22790 - panelHeight) / 2;

        // At least one column, so the column width never divides by zero when the scan offers no
        // validations.
        int columns = Math.max(1, survey.validations().size());
        int columnWidth = columnWidth(columns);
        int buttonY = buttonRowY();
        int captureY = captureRowY();

        if (survey.existing().isPresent()) {
            BuildingPayloads.Existing existing = survey.existing().get();
            LedgerButton unregister = this.method_37063(new LedgerButton(columnX(0, columns),
                buttonY, columnWidth, 20,
                class_2561.method_43471(KEY + "unregister"), new class_1799(class_1802.field_8077),
                () -> survey.settlement().ifPresent(id -> ClientPlayNetworking.send(
                    new BuildingPayloads.Unregister(id, existing.buildingId())))));
            // Town halls are never unregistered from here.
            unregister.field_22763 = survey.canAdminister() && existing.type() != BuildingType.TOWN_HALL;
        } else {
            int index = 0;
            for (BuildingPayloads.TypeValidation validation : survey.validations()) {
                LedgerButton register = this.method_37063(new LedgerButton(columnX(index++, columns),
                    buttonY, columnWidth, 20, class_2561.method_43471(
                        KEY + "register." + validation.type().method_15434()),
                    Glyphs.of(validation.type()), () -> ClientPlayNetworking.send(
                    new BuildingPayloads.Register(survey.bounds(), validation.type()))));
                // Any error disables registering as this type.
                register.field_22763 = survey.canAdminister()
                    && validation.issues().stream().noneMatch(
                    issue -> issue.severity() == PlacementIssue.Severity.ERROR);
                register.method_47400(class_7919.method_47407(class_2561.method_43471(
                    validation.type().translationKey())));
            }
        }

        // Close button, top right.
        this.method_37063(new LedgerButton(left + panelWidth - PAD - 54, top + PAD - 2, 54, 16,
            class_2561.method_43471(KEY + "close"), null, this::method_25419));

        nameBox = new class_342(this.field_22793, left + PAD, captureY, 120, 16,
            class_2561.method_43471(KEY + "capture_name"));
        nameBox.method_1880(32);
        nameBox.method_1890(SurveyScreen::isPlainName);
        nameBox.method_47404(class_2561.method_43471(KEY + "capture_name"));
        nameBox.method_1852(previousName);
        this.method_37063(nameBox);
        this.method_37063(new LedgerButton(left + PAD + 124, captureY, 60, 16,
            class_2561.method_43471(KEY + "capture"), new class_1799(class_1802.field_8407), this::capture));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        Ledger.page(graphics, left, top, panelWidth, panelHeight);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // The mouse position is stored for the hover labels drawn in count.
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        SurveyCounts counts = survey.counts();
        int x = left + PAD;
        int y = top + PAD - 2;

        Ledger.icon(graphics, Glyphs.SURVEY, x, y - 1);
        Ledger.title(graphics, field_22793, this.field_22785, x + 22, y, 1.3f);
        y += 18;

        graphics.method_51439(field_22793, class_2561.method_43469(KEY + "size", counts.sizeX(),
            counts.sizeY(), counts.sizeZ()), x, y, Ledger.INK_MUTED, false);

        // Settlement line: left the name, fitted to the remaining width; right the scan mode.
        class_2561 where = survey.settlement().isPresent()
            ? class_2561.method_43469(KEY + "settlement", survey.settlementName())
            : class_2561.method_43471(KEY + "no_settlement");
        class_2561 how = class_2561.method_43471(
            KEY + (survey.autoDetected() ? "auto" : "manual"));
        int howX = left + panelWidth - PAD - field_22793.method_27525(how);
        // The settlement name is fitted between x + 96 and 6 pixels before the scan mode. It is
        // drawn in wax when there is no settlement.
        graphics.method_51430(field_22793, Ledger.fit(field_22793, where, howX - 6 - (x + 96)), x + 96, y,
            survey.settlement().isPresent() ? Ledger.INK : Ledger.WAX, false);
        graphics.method_51439(field_22793, how, howX, y, Ledger.INK_FAINT, false);
        y += LINE + 2;

        Ledger.rule(graphics, x, y, panelWidth - 2 * PAD);
        y += 5;

        int countX = x;
        // Beds are shown as total over roofed, and storage as container count with the slot total
        // in brackets.
        countX = count(graphics, new class_1799(class_1802.field_8789),
            counts.beds() + "/" + counts.roofedBeds(), countX, y,
            KEY + "beds_label");
        countX = count(graphics, new class_1799(class_1802.field_8691), String.valueOf(counts.entrances()),
            countX, y, KEY + "entrances_label");
        countX = count(graphics, new class_1799(class_1802.field_8106),
            counts.storages() + " (" + counts.storageSlots() + ")", countX, y,
            KEY + "storage_label");
        countX = count(graphics, new class_1799(class_1802.field_16308), String.valueOf(counts.workstations()),
            countX, y, KEY + "workstations_label");
        countX = count(graphics, new class_1799(class_1802.field_8583), String.valueOf(counts.logs()),
            countX, y, KEY + "logs_label");
        count(graphics, new class_1799(class_1802.field_8365), String.valueOf(counts.farmland()),
            countX, y, KEY + "farmland_label");
        y += 20;

        Ledger.rule(graphics, x, y, panelWidth - 2 * PAD);
        y += 6;

        // Validation: one column per register type, wrapped to its width, issues stacked beneath, clipped to the
        // content's bottom edge. A registered building shows its type instead.
        int columns = Math.max(1, survey.validations().size());
        int columnWidth = columnWidth(columns);
        if (survey.existing().isPresent()) {
            Ledger.smallIcon(graphics, Glyphs.of(survey.existing().get().type()), x, y);
            graphics.method_51439(field_22793, class_2561.method_43469(KEY + "existing",
                    class_2561.method_43471(survey.existing().get().type().translationKey())),
                x + 12, y, Ledger.MOSS, false);
        } else {
            int columnsBottom = contentBottom();
            // This is the tallest wrapped heading across all columns, at least one line, so every
            // column starts its issues on the same row.
            int headingLines = 1;
            for (BuildingPayloads.TypeValidation validation : survey.validations()) {
                headingLines = Math.max(headingLines, field_22793.method_1728(
                    class_2561.method_43471(validation.type().translationKey()), columnWidth).size());
            }
            int index = 0;
            for (BuildingPayloads.TypeValidation validation : survey.validations()) {
                boolean valid = validation.issues().stream().noneMatch(
                    issue -> issue.severity() == PlacementIssue.Severity.ERROR);
                int columnX = columnX(index, columns);
                int cy = y;
                for (class_5481 heading : field_22793.method_1728(
                        class_2561.method_43471(validation.type().translationKey()), columnWidth)) {
                    graphics.method_51430(field_22793, heading, columnX, cy, Ledger.INK, false);
                    cy += LINE;
                }
                // The cursor is reset to that common row whatever this column's own heading height
                // was.
                cy = y + headingLines * LINE + 2;
                if (valid) {
                    Ledger.seal(graphics, field_22793, class_2561.method_43471(KEY + "valid"),
                        columnX, cy - 2, Ledger.MOSS);
                    cy += LINE + 3;
                }
                for (PlacementIssue issue : validation.issues()) {
                    // When the next line would cross the bottom edge, an ellipsis replaces the
                    // rest of the issues.
                    if (cy + LINE > columnsBottom) {
                        graphics.method_51439(field_22793, class_2561.method_43470("\u2026"), columnX, cy,
                            Ledger.INK_FAINT, false);
                        break;
                    }
                    boolean error = issue.severity() == PlacementIssue.Severity.ERROR;
                    graphics.method_25294(columnX, cy + 2, columnX + 3, cy + 5,
                        error ? Ledger.WAX : Ledger.AMBER);
                    // The returned y is where the next issue starts, and the wrapped text is
                    // clipped at columnsBottom.
                    cy = Ledger.wrappedWithin(graphics, field_22793, issue.message(), columnX + 7, cy,
                        columnWidth - 7, columnsBottom, error ? Ledger.WAX : Ledger.AMBER);
                }
                index++;
            }
        }
        // One rule closes the content area.
        Ledger.rule(graphics, x, contentBottom(), panelWidth - 2 * PAD);

        // Message strip: wrapped and clipped so that it ends above the capture row.
        survey.message().ifPresent(message -> Ledger.wrappedWithin(graphics, field_22793, message, x,
            messageTop(), panelWidth - 2 * PAD, captureRowY() - 3, Ledger.WAX));
    }

    /**
     * Glyph, value and (on hover) the label of one value; returns the next cell's x.
     */
    private int count(class_332 graphics, class_1799 glyph, String value, int x, int y,
                      String labelKey) {
        Ledger.icon(graphics, glyph, x, y);
        graphics.method_51433(field_22793, value, x + 18, y + 4, Ledger.INK, false);
        // The cell spans the icon, the value and a 10-pixel gap, and the same span is the hover
        // area. For a value 15 pixels wide, the next cell starts 47 pixels further on.
        int end = x + 22 + field_22793.method_1727(value) + 10;
        if (mouseX >= x && mouseX < end && mouseY >= y && mouseY < y + 16) {
            graphics.method_51438(field_22793, class_2561.method_43471(labelKey), mouseX, mouseY);
        }
        return end;
    }
}
