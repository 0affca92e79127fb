/*
 * Shows one settlement's state in a centred panel and sends the player's actions back to the
 * server as payloads. The panel has a header, a rail of tabs and the selected tab's page.
 * method_25426 works out the panel geometry and then adds the rename box, the tab buttons and any
 * buttons the current tab needs. The render methods draw each page with the same position helpers,
 * so text lines up with those buttons. New data arrives through onOverview and update, which
 * replace the stored overview and re-run widget setup only when something the buttons depend on
 * has changed. The tab, the material scroll, the armed cancel and the panel bounds are kept on the
 * instance and shared by setup and drawing.
 */
package mc.mental.client.screen;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.Ledger;
import mc.mental.client.ui.LedgerButton;
import mc.mental.client.ui.LedgerTab;
import mc.mental.construction.ConstructionStatus;
import mc.mental.job.JobType;
import mc.mental.military.MilitaryStance;
import mc.mental.network.SettlementOverview;
import mc.mental.network.SettlementScreenPayloads;
import mc.mental.village.SettlementStats;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;

/**
 * The settlement panel: a header with the name and approval, a tab rail on the
 * left and the selected tab's page on the right.
 *
 * <p>While open, the screen requests a fresh overview every
 * {@link #REFRESH_TICKS} ticks ({@link #method_25393}); opening and updating
 * both arrive through {@link #onOverview}.
 */
@Environment(EnvType.CLIENT)
public class SettlementScreen extends class_437 {

    /**
     * Prefix of every translation key used here. For example, Tab.BUILD.key() gives KEY +
     * "tab.build".
     */
    private static final String KEY = "screen.village-master.settlement.";
    /**
     * Ticks between overview requests. The countdown starts full, so the first request goes out 40
     * ticks after the screen is created.
     */
    private static final int REFRESH_TICKS = 40;

    /**
     * Caps on the panel size. On a small window method_25426 shrinks the panel to the window size
     * minus 20, leaving a 10 px margin on each side.
     */
    private static final int MAX_PANEL_WIDTH = 460;
    private static final int MAX_PANEL_HEIGHT = 250;
    /** Title block plus rule: where the tab rail starts. */
    private static final int HEADER_HEIGHT = 42;
    /**
     * Width of the tab rail. Tab buttons are RAIL_WIDTH - 5 wide, and the page starts RAIL_WIDTH +
     * PAD to the right of the panel's left edge.
     */
    private static final int RAIL_WIDTH = 92;
    private static final int PAD = 10;
    /**
     * Height of one text line. Most vertical layout arithmetic is in multiples of it, so changing
     * it moves the pages and their buttons together.
     */
    private static final int LINE = 11;

    /**
     * The latest snapshot from the server. update replaces it whole, and every render and layout
     * helper reads from it rather than caching values.
     */
    private SettlementOverview overview;

    /**
     * Only exists for administrators. Every run of method_25426 sets it to null and then creates
     * it again.
     */
    @Nullable
    private class_342 nameBox;
    @Nullable
    private LedgerButton renameButton;
    private int ticksUntilRefresh = REFRESH_TICKS;

    /**
     * Kept across widget rebuilds. method_25426 reads it to pick the highlighted tab and the
     * page-specific buttons, and only resets it when its tab has gone away.
     */
    private Tab tab = Tab.OVERVIEW;
    /** First material row shown on the Build tab. */
    private int materialScroll;
    /** Set by the first cancel click; the second click sends the cancel. */
    private boolean cancelArmed;

    /**
     * Panel bounds, set at the start of method_25426. The content, material and military helpers
     * all read these four fields, so they hold stale values until setup has run.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    /**
     * Row height of the materials list. It is also the row step on the Jobs and Military pages, so
     * drawn rows and their buttons stay in step.
     */
    private static final int MATERIAL_ROW = 18;

    @Environment(EnvType.CLIENT)
    private enum Tab {
        OVERVIEW(Glyphs.SETTLEMENT),
        BUILD(Glyphs.CONSTRUCTION),
        HOUSEHOLDS(Glyphs.HOUSEHOLDS),
        POPULATION(Glyphs.PEOPLE),
        JOBS(Glyphs.JOBS),
        UPGRADES(Glyphs.UPGRADES),
        MILITARY(Glyphs.MILITARY);

        final class_1799 glyph;

        Tab(class_1799 glyph) {
            this.glyph = glyph;
        }

        /**
         * The rail label key, built from the constant's lower-cased name under KEY + "tab.".
         */
        String key() {
            return KEY + "tab." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Only the title is set here. The layout and widgets are built later, in method_25426.
     */
    public SettlementScreen(SettlementOverview overview) {
        super(class_2561.method_43471(KEY + "title"));
        this.overview = overview;
    }

    /**
     * Entry point for the overview payload - opens the screen or keeps an open
     * one fresh.
     */
    public static void onOverview(class_310 client, SettlementScreenPayloads.Overview payload) {
        // An open payload always builds a new screen, so an open panel's tab, scroll and
        // half-typed name are dropped. Otherwise the data goes to the open screen only if it shows
        // the same settlement id, and payloads for any other settlement are ignored.
        if (payload.open()) {
            client.method_1507(new SettlementScreen(payload.overview()));
        } else if (client.field_1755 instanceof SettlementScreen screen
                   && screen.overview.id().equals(payload.overview().id())) {
            screen.update(payload.overview());
        }
    }

    public SettlementOverview overview() {
        return overview;
    }

    /** The rename box's current text, or empty when there is no box. */
    public String nameInput() {
        // Returns the box text as typed, without the stripping that updateRenameButton applies.
        return nameBox == null ? "" : nameBox.method_1882();
    }

    @Override
    protected void method_25426() {
        // Each dimension is the smaller of its cap and the window minus 20. For example, a window
        // 400 wide gives a panel 380 wide at left 10.
        panelWidth = Math.min(MAX_PANEL_WIDTH, this.field_22789 - 20);
        panelHeight = Math.min(MAX_PANEL_HEIGHT, this.field_22790 - 20);
        left = (this.field_22789 - panelWidth) / 2;
        top = (this.field_22790 - panelHeight) / 2;

        // The text is read from the old box before that box is dropped, so a widget rebuild keeps
        // what the player was typing. On the first run there is no box yet, so the current name is
        // used.
        String previous = nameBox != null ? nameBox.method_1882() : overview.name();
        nameBox = null;
        renameButton = null;
        // Players without administration rights get no box and no button. nameInput then returns
        // "", and renderHeader gives the title the full header width.
        if (overview.canAdminister()) {
            int boxWidth = 116;
            // The box ends 56 px left of the inner right edge, which leaves room for the 52 px
            // button and a 4 px gap. With left 10 and width 460, boxX = 10 + 460 - 10 - 116 - 56 =
            // 288, and the button spans 408 to 460.
            int boxX = left + panelWidth - PAD - boxWidth - 56;
            nameBox = new class_342(field_22793, boxX, top + PAD, boxWidth, 16,
                    class_2561.method_43471(KEY + "name_hint"));
            nameBox.method_1880(32);
            nameBox.method_1852(previous);
            // The callback registered on the box re-checks the rename button's enabled state from
            // the box text.
            nameBox.method_1863(value -> updateRenameButton());
            method_37063(nameBox);
            renameButton = method_37063(new LedgerButton(boxX + boxWidth + 4, top + PAD, 52, 16,
                    class_2561.method_43471(KEY + "rename"), null, this::rename));
            // Sets the button's starting state. When the box still holds the settlement's own
            // name, the button starts disabled.
            updateRenameButton();
        }

        // The construction tab only exists while something is being built; the
        // military tab only once the realm has a military.
        if (tab == Tab.BUILD && !isBuilding()) {
            tab = Tab.OVERVIEW;
        }
        if (tab == Tab.MILITARY && !hasMilitary()) {
            tab = Tab.OVERVIEW;
        }
        // Tabs start 6 px under the header rule and are placed every 20 px with an 18 px height.
        // Hidden tabs take no slot, so the tabs below them move up.
        int tabY = top + HEADER_HEIGHT + 6;
        for (Tab candidate : Tab.values()) {
            if (candidate == Tab.BUILD && !isBuilding()) continue;
            if (candidate == Tab.MILITARY && !hasMilitary()) continue;
            // Each button captures its own candidate. Clicking one stores it as the tab and
            // re-runs setup, which lays out that tab's buttons.
            method_37063(new LedgerTab(left + 1, tabY, RAIL_WIDTH - 5, 18,
                    class_2561.method_43471(candidate.key()), candidate.glyph,
                    tab == candidate, () -> {
                        tab = candidate;
                        // Rebuild the widgets for the new tab.
                        method_41843();
                    }));
            tabY += 20;
        }

        // The cancel button sits under the materials list.
        if (canCancelBuild()) {
            int buttonWidth = 78;
            // The label and tooltip keys switch to their confirm forms while cancelArmed is set.
            // That is why cancelBuild rebuilds the widgets after arming.
            method_37063(new LedgerButton(contentLeft() + contentWidth() - buttonWidth, pageBottom() - 16,
                    buttonWidth, 16, class_2561.method_43471(KEY + "construction."
                            + (cancelArmed ? "cancel_confirm" : "cancel")),
                    null, this::cancelBuild))
                    .method_47400(class_7919.method_47407(class_2561.method_43471(KEY + "construction."
                            + (cancelArmed ? "cancel_confirm_tip" : "cancel_tip"))));
        }

        // The raise button is only active once the next upgrade is ready.
        if (tab == Tab.UPGRADES && overview.canAdminister()) {
            // At the highest level the realm has no upgrade, so no raise button is added.
            // renderUpgrades then shows the max-level text instead.
            overview.realm().upgrade().ifPresent(upgrade -> {
                LedgerButton raise = method_37063(new LedgerButton(
                        contentLeft() + contentWidth() - 92, pageBottom() - 16, 92, 16,
                        class_2561.method_43469(KEY + "upgrade.raise",
                                class_2561.method_43471(upgrade.nameKey())), Glyphs.UPGRADES,
                        () -> ClientPlayNetworking.send(new SettlementScreenPayloads.Upgrade(overview.id()))));
                // The button's field_22763 is set from ready(), and the tooltip key is chosen the
                // same way. A change in readiness changes realmSignature, which rebuilds the
                // button.
                raise.field_22763 = upgrade.ready();
                raise.method_47400(class_7919.method_47407(class_2561.method_43471(KEY + (upgrade.ready()
                        ? "upgrade.ready_tip" : "upgrade.not_ready_tip"))));
            });
        }

        // Stance and war buttons for administrators.
        if (tab == Tab.MILITARY && overview.canAdminister()) {
            // Administrators only. Everyone else sees the Military page text with no buttons.
            overview.realm().military().ifPresent(this::addMilitaryButtons);
        }

        // Buttons to lower or raise each job's worker cap.
        if (tab == Tab.JOBS && overview.canAdminister()) {
            // The buttons start 4 px below the first drawn row and step 18 px, which is
            // MATERIAL_ROW, the step renderJobs uses. Each pair therefore sits on its job's line.
            int rowY = jobRowsTop() + 4;
            // Two 20 px buttons with a 4 px gap need 44 px. They sit 46 px from the inner right
            // edge, and renderJobs ends the counts 58 px from the page's right edge.
            int buttonX = left + panelWidth - PAD - 46;
            for (SettlementOverview.JobLine line : overview.assets().labour().jobs()) {
                JobType job = line.job();
                // Sends an absolute target worked out from the value in this snapshot, not a
                // relative step. update rebuilds the Jobs widgets when any maxWorkers value
                // changes, so the captured value follows the server once a refresh arrives.
                LedgerButton less = method_37063(new LedgerButton(buttonX, rowY, 20, 14,
                        class_2561.method_43471(KEY + "job." + job.method_15434() + ".decrease"), null,
                        () -> ClientPlayNetworking.send(new SettlementScreenPayloads.SetJobMax(
                                overview.id(), job, Math.max(0, line.maxWorkers() - 1)))));
                // Decrease is enabled only above zero, and Math.max stops the request from going
                // below 0.
                less.field_22763 = line.maxWorkers() > 0;
                LedgerButton more = method_37063(new LedgerButton(buttonX + 24, rowY, 20, 14,
                        class_2561.method_43471(KEY + "job." + job.method_15434() + ".increase"), null,
                        () -> ClientPlayNetworking.send(new SettlementScreenPayloads.SetJobMax(
                                overview.id(), job, line.maxWorkers() + 1))));
                // Increase is enabled only below 16, so these buttons never ask for a cap above
                // 16.
                more.field_22763 = line.maxWorkers() < 16;
                rowY += 18;
            }
        }
    }

    /**
     * The Military page's buttons: one per stance (only standing down is
     * available without a camp), and a war/peace toggle for each neighbour row
     * that fits on the page.
     */
    private void addMilitaryButtons(SettlementOverview.Military military) {
        int x = contentLeft();
        int y = stanceRowY();
        for (MilitaryStance stance : MilitaryStance.values()) {
            int width = 62;
            LedgerButton button = method_37063(new LedgerButton(x, y, width, 16,
                    class_2561.method_43471(stance.translationKey()), null,
                    () -> ClientPlayNetworking.send(new SettlementScreenPayloads.SetStance(overview.id(), stance))));
            // A stance button is enabled when it is not the current stance and it is either
            // STAND_DOWN or the military has a camp.
            button.field_22763 = stance != military.stance()
                    && (stance == MilitaryStance.STAND_DOWN || military.hasCamp());
            button.method_47400(class_7919.method_47407(class_2561.method_43471(stance.descriptionKey())));
            // Buttons are 62 px wide with a 3 px gap. A new row starts when the next button would
            // overflow the page. At the 348 px content width of a full-size panel, five buttons
            // fit on a row. neighboursTop reserves space for two rows.
            x += width + 3;
            if (x + width > contentLeft() + contentWidth()) {
                x = contentLeft();
                y += 18;
            }
        }
        // Each neighbour row ends with a war/peace toggle; the name and
        // distance are drawn to its left in renderMilitary.
        int rowY = neighboursTop() + LINE + 3;
        for (SettlementOverview.Neighbour neighbour : military.neighbours()) {
            // This uses the same bound as the drawing loop in renderMilitary, so every neighbour
            // name that is drawn has its toggle, and rows past the bottom get neither.
            if (rowY + 16 > pageBottom()) break;
            LedgerButton war = method_37063(new LedgerButton(
                    contentLeft() + contentWidth() - 62, rowY - 3, 62, 14,
                    class_2561.method_43471(neighbour.atWar() ? KEY + "military.peace" : KEY + "military.war"), null,
                    () -> ClientPlayNetworking.send(new SettlementScreenPayloads.SetWar(
                            overview.id(), neighbour.id(), !neighbour.atWar()))));
            war.method_47400(class_7919.method_47407(class_2561.method_43469(
                    neighbour.atWar() ? KEY + "military.peace_tip" : KEY + "military.war_tip", neighbour.name())));
            rowY += 18;
        }
    }

    /** Y of the stance button rows: a heading line under the content top. */
    private int stanceRowY() {
        // Places the stance rows one line plus 6 px below the page top, leaving room for the
        // Military heading and its stance seal.
        return contentTop() + LINE + 6;
    }

    /** Where the neighbour list's heading line starts on the military page. */
    private int neighboursTop() {
        // Two rows of stance buttons, then the four strength lines.
        return stanceRowY() + 18 * 2 + 4 + LINE * 4;
    }

    private boolean hasMilitary() {
        return overview.realm().military().isPresent();
    }

    /** Y of the first job row on the Jobs page. */
    private int jobRowsTop() {
        // Two lines plus 3 px below the page top, under the Jobs heading and the pace line. Both
        // the buttons and the drawn rows are placed from this value.
        return contentTop() + LINE * 2 + 3;
    }

    /** Left edge of the right-hand page. */
    private int contentLeft() {
        // Sits PAD to the right of the rail. With left 10 this is 112.
        return left + RAIL_WIDTH + PAD;
    }

    private int contentTop() {
        return top + HEADER_HEIGHT + 8;
    }

    private int contentWidth() {
        // The panel width minus the rail and two pads. A 460 px panel gives 348, which
        // renderOverview and renderUpgrades split into two columns.
        return panelWidth - RAIL_WIDTH - PAD * 2;
    }

    /** A rename is only offered for a real change. */
    private void updateRenameButton() {
        if (renameButton != null && nameBox != null) {
            // The text is stripped only for this check. A name that is empty after stripping, or
            // equal to the current name, leaves the button disabled.
            String entered = nameBox.method_1882().strip();
            renameButton.field_22763 = !entered.isEmpty() && !entered.equals(overview.name());
        }
    }

    private void rename() {
        if (nameBox != null) {
            // Sends the box text as typed, without stripping.
            ClientPlayNetworking.send(new SettlementScreenPayloads.Rename(overview.id(), nameBox.method_1882()));
        }
    }

    /**
     * Accept a refreshed overview. Refreshes rebuild the page's widgets only
     * when something structural changed - a permission, the build status,
     * the realm, or a job allowance on the Jobs tab - so the rename box keeps
     * what is being typed.
     */
    private void update(SettlementOverview updated) {
        // Every comparison is made against the old overview before the snapshot is replaced.
        boolean renamed = !updated.name().equals(overview.name());
        boolean permissionChanged = updated.canAdminister() != overview.canAdminister();
        // Compares only the ordered list of maxWorkers values. Assigned and working counts can
        // change without rebuilding the job buttons.
        boolean jobsChanged = !updated.assets().labour().jobs().stream().map(SettlementOverview.JobLine::maxWorkers).toList()
                .equals(overview.assets().labour().jobs().stream().map(SettlementOverview.JobLine::maxWorkers).toList());
        // Compares Optional statuses, so a build starting or disappearing also counts as a change,
        // as well as a status change.
        boolean buildChanged = !updated.construction().map(SettlementOverview.Construction::status)
                .equals(overview.construction().map(SettlementOverview.Construction::status));
        boolean realmChanged = !realmSignature(updated).equals(realmSignature(overview));
        // The new snapshot is stored before any rebuild, so method_25426 lays out tabs and buttons
        // from the new data.
        overview = updated;
        // A change in build status drops a half-finished cancel confirmation, so a stale arm
        // cannot cancel a different build state.
        if (buildChanged) cancelArmed = false;
        // Job changes rebuild only on the Jobs tab, because only that tab has buttons that capture
        // maxWorkers.
        if (permissionChanged || buildChanged || realmChanged || (tab == Tab.JOBS && jobsChanged)) {
            method_41843();
        } else if (renamed && nameBox != null && !nameBox.method_25370()) {
            // Nobody is typing - follow the authoritative name.
            nameBox.method_1852(updated.name());
        }
        // Runs after every update because the name it compares against may have changed even when
        // the box text has not.
        updateRenameButton();
    }

    /** The realm fields the page's widgets depend on: level, upgrade and military state. */
    private static String realmSignature(SettlementOverview overview) {
        // Builds a text key from the realm fields that decide which buttons exist and how they are
        // set up. For example, level 2 with a ready upgrade to level 3 and no military gives
        // "2|3true". Any difference in this text rebuilds the widgets.
        SettlementOverview.Realm realm = overview.realm();
        StringBuilder signature = new StringBuilder().append(realm.level());
        realm.upgrade().ifPresent(upgrade -> signature.append('|').append(upgrade.level()).append(upgrade.ready()));
        realm.military().ifPresent(military -> {
            signature.append('|').append(military.stance()).append(military.hasCamp());
            military.neighbours().forEach(neighbour -> signature.append(';')
                    .append(neighbour.id()).append(neighbour.atWar()));
        });
        return signature.toString();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Counts down once per call and then resets. Requests are sent every 40 ticks for as long
        // as the screen receives these calls.
        if (--ticksUntilRefresh <= 0) {
            ticksUntilRefresh = REFRESH_TICKS;
            ClientPlayNetworking.send(new SettlementScreenPayloads.RequestOverview(overview.id()));
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the panel background and then a separate well for the rail, running from just
        // under the header rule to the panel's bottom edge.
        super.method_25420(graphics, mouseX, mouseY, partialTick);
        Ledger.page(graphics, left, top, panelWidth, panelHeight);
        // The tab rail gets its own well down the panel's height.
        Ledger.well(graphics, left + 1, top + HEADER_HEIGHT + 1, RAIL_WIDTH - 5,
                panelHeight - HEADER_HEIGHT - 2);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        renderHeader(graphics);
        int x = contentLeft();
        int y = contentTop();
        int width = contentWidth();
        // Exactly one page is drawn, chosen by the current tab, at the same origin and width used
        // by the button layout helpers.
        switch (tab) {
            case OVERVIEW -> renderOverview(graphics, x, y, width);
            case BUILD -> renderBuild(graphics, mouseX, mouseY, x, y, width);
            case HOUSEHOLDS -> renderHouseholds(graphics, x, y, width);
            case POPULATION -> renderPopulation(graphics, x, y, width);
            case JOBS -> renderJobs(graphics, x, y, width);
            case UPGRADES -> renderUpgrades(graphics, x, y, width);
            case MILITARY -> renderMilitary(graphics, x, y, width);
        }

        // The server message sits just above the bottom pad, under a rule. renderJobs keeps its
        // hint clear of this line when a message is present.
        overview.message().ifPresent(message -> {
            int messageY = top + panelHeight - PAD - 2;
            Ledger.rule(graphics, contentLeft(), messageY - 4, contentWidth());
            graphics.method_51439(field_22793, message, contentLeft(), messageY, Ledger.WAX, false);
        });
    }

    private void renderHeader(class_332 graphics) {
        Ledger.icon(graphics, Glyphs.SETTLEMENT, left + PAD, top + PAD - 1);
        int titleX = left + PAD + 22;
        // Stop short of the rename box when there is one.
        int titleRoom = (nameBox == null ? left + panelWidth - PAD : nameBox.method_46426() - 6) - titleX;
        Ledger.title(graphics, field_22793, class_2561.method_43470(overview.name()),
                titleX, top + PAD, 1.5F, titleRoom);

        // The status seal sits about two lines under the title.
        int sealY = top + PAD + LINE * 2 - 3;
        // The approval text starts PAD after the x value that the seal returns, so its position
        // depends on how wide the status label is.
        int sealEnd = Ledger.seal(graphics, field_22793,
                class_2561.method_43471(overview.status().translationKey()),
                left + PAD + 22, sealY, statusColour());

        int approval = overview.assets().housing().population().approval();
        class_2561 approvalText = class_2561.method_43469(KEY + "approval", approval);
        graphics.method_51439(field_22793, approvalText, sealEnd + PAD, sealY + 2, Ledger.rating(approval), false);
        int barX = sealEnd + PAD + field_22793.method_27525(approvalText) + 6;
        // The 70 px bar is drawn only when it fits inside the panel after the approval text.
        // Otherwise just the number is shown.
        if (barX + 70 < left + panelWidth - PAD) {
            // Approval is taken as a percentage. For example, 65 fills 0.65 of the bar, using the
            // same rating colour as the text.
            Ledger.bar(graphics, barX, sealY + 2, 70, 8, approval / 100.0, Ledger.rating(approval));
        }
        Ledger.rule(graphics, left + PAD, top + HEADER_HEIGHT, panelWidth - PAD * 2);
    }

    private int statusColour() {
        // Statuses other than ESTABLISHED and FOUNDING fall back to WAX.
        return switch (overview.status()) {
            case ESTABLISHED -> Ledger.MOSS;
            case FOUNDING -> Ledger.AMBER;
            default -> Ledger.WAX;
        };
    }

    // ----- tabs -------------------------------------------------------------

    private void renderOverview(class_332 graphics, int x, int y, int width) {
        SettlementStats stats = overview.stats();
        // Two columns with a PAD gap between them. A width of 348 gives 169 px columns, with the
        // right column starting 179 px in.
        int column = (width - PAD) / 2;
        int rightX = x + column + PAD;

        int ly = Ledger.heading(graphics, field_22793, Glyphs.TERRITORY,
                class_2561.method_43471(KEY + "section.overview"), x, y, column);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "territory_label"),
                class_2561.method_43469(KEY + "blocks", overview.territoryRadius()), x, ly, column, Ledger.INK);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "founded_label"),
                class_2561.method_43469(KEY + "days_ago", overview.daysSinceFounding()), x, ly, column, Ledger.INK);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "founder_label"),
                class_2561.method_43470(overview.founderName()), x, ly, column, Ledger.INK_MUTED);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "simulation_label"),
                class_2561.method_43471(overview.assets().housing().population().simulationLod()), x, ly, column, Ledger.INK_MUTED);
        ly += 5;

        ly = Ledger.heading(graphics, field_22793, Glyphs.PEOPLE,
                class_2561.method_43471(KEY + "section.people"), x, ly, column);
        SettlementOverview.LabourView labour = overview.assets().labour();
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "population_label"),
                class_2561.method_43470(String.valueOf(stats.population())), x, ly, column, Ledger.INK);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "adults_label"),
                class_2561.method_43470(stats.adults() + " + " + stats.children()), x, ly, column, Ledger.INK_MUTED);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "jobs_label"),
                class_2561.method_43470(labour.assigned() + "/" + stats.adults()), x, ly, column, Ledger.INK);
        // The idle-adults line appears only when there are some, and it is drawn in amber.
        if (labour.unassignedAdults() > 0) {
            ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "idle_label"),
                    class_2561.method_43470(String.valueOf(labour.unassignedAdults())), x, ly, column, Ledger.AMBER);
        }
        // Beds are shown in WAX when there are fewer than the population, and muted otherwise.
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "beds_label"),
                class_2561.method_43470(String.valueOf(stats.beds())), x, ly, column,
                stats.beds() < stats.population() ? Ledger.WAX : Ledger.INK_MUTED);
        // While something is being built, the right column shows the build
        // instead of the buildings and stock.
        boolean building = overview.construction()
                .filter(c -> c.status() != ConstructionStatus.COMPLETED).isPresent();
        if (building) {
            // The get() cannot fail, because building is true only when the filtered Optional is
            // present.
            renderConstruction(graphics, overview.construction().get(), rightX, y, column);
        } else {
            renderAssets(graphics, rightX, y, column);
        }
    }

    /** The panel's usable bottom edge. */
    private int pageBottom() {
        return top + panelHeight - PAD;
    }

    /** Construction tab and its cancel control only exist mid-build. */
    private boolean isBuilding() {
        // A construction marked COMPLETED counts as not building, which hides the Build tab and
        // makes method_25426 fall back to Overview.
        return overview.construction().filter(c -> c.status() != ConstructionStatus.COMPLETED).isPresent();
    }

    /** Only administrators on the Build tab may cancel, and only a cancellable build. */
    private boolean canCancelBuild() {
        // All three conditions are needed. The cancellable flag comes from the server, so an
        // administrator on the Build tab may still see no button.
        return tab == Tab.BUILD && overview.canAdminister()
                && overview.construction().filter(SettlementOverview.Construction::cancellable).isPresent();
    }

    /** Two-click cancel: the first click arms it, the second sends the cancel request. */
    private void cancelBuild() {
        // The first click only arms and rebuilds, which relabels the button to its confirm form.
        // The second click disarms and sends the request. update also disarms when the build
        // status changes.
        if (!cancelArmed) {
            cancelArmed = true;
            method_41843();
            return;
        }
        cancelArmed = false;
        ClientPlayNetworking.send(new SettlementScreenPayloads.CancelConstruction(overview.id()));
    }

    /** Rows of the materials list that fit above the cancel control. */
    private int materialRows() {
        // Always at least one row. For example, with a 250 px panel the list runs from top + 94 to
        // top + 220 with the cancel button, which gives 7 rows, or to top + 240 without it, which
        // gives 8.
        return Math.max(1, (materialsBottom() - materialsTop()) / MATERIAL_ROW);
    }

    private int materialsBottom() {
        // Leave room for the cancel button when it is shown.
        return canCancelBuild() ? pageBottom() - 20 : pageBottom();
    }

    /** Top of the materials list, below the heading, progress and stall lines. */
    private int materialsTop() {
        return contentTop() + LINE * 4;
    }

    private int maxMaterialScroll() {
        // Zero when every material fits, which turns off both the scrollbar and wheel handling.
        return Math.max(0, materialCount() - materialRows());
    }

    private int materialCount() {
        // Zero when there is no construction at all.
        return overview.construction().map(c -> c.materials().size()).orElse(0);
    }

    /** The Build tab: progress, stall reason and the scrollable materials list. */
    private void renderBuild(class_332 graphics, int mouseX, int mouseY, int x, int y, int width) {
        SettlementOverview.Construction construction = overview.construction().orElse(null);
        // The Build tab exists only during a build, but a refresh that removes the construction is
        // handled here by drawing nothing.
        if (construction == null) return;

        y = Ledger.heading(graphics, field_22793, Glyphs.CONSTRUCTION,
                class_2561.method_43469(KEY + "building_now", class_2561.method_43471(construction.nameKey())),
                x, y, width);
        int sealEnd = Ledger.seal(graphics, field_22793,
                class_2561.method_43471(construction.status().translationKey()), x, y - 2, Ledger.AMBER);
        // The count and bar are drawn only when a required block count is known, which also keeps
        // the division below from dividing by zero.
        if (construction.blocksRequired() > 0) {
            class_2561 blocks = class_2561.method_43469(KEY + "construction.blocks",
                    construction.blocksDone(), construction.blocksRequired());
            int labelX = x + width - field_22793.method_27525(blocks);
            graphics.method_51439(field_22793, blocks, labelX, y + 2, Ledger.INK_MUTED, false);
            int barX = sealEnd + 8;
            // The bar fills the space between the status seal and the right-aligned count, and is
            // left out when that space is under 40 px.
            int barWidth = labelX - 8 - barX;
            if (barWidth >= 40) {
                Ledger.bar(graphics, barX, y + 2, barWidth, 8,
                        (double) construction.blocksDone() / construction.blocksRequired(), Ledger.MOSS);
            }
        }
        y += LINE + 4;
        if (construction.stall().isPresent()) {
            // The stall text is wrapped and stops above the line where the "showing" summary goes.
            Ledger.wrappedWithin(graphics, field_22793, construction.stall().get(), x, y, width, materialsTop() - LINE - 2, Ledger.WAX);
        }

        // The material list scrolls when it does not fit on the page.
        y = materialsTop();
        // Clamped on every frame, because a refresh can shorten the list or add a cancel button,
        // and either can lower the maximum scroll.
        materialScroll = Math.clamp(materialScroll, 0, maxMaterialScroll());
        int rows = materialRows();
        boolean scrollable = maxMaterialScroll() > 0;
        // Give the scrollbar its strip so no text runs under it.
        int listWidth = scrollable ? width - 9 : width;
        List<SettlementOverview.MaterialLine> materials = construction.materials();
        // Draws at most one page of rows starting at the scroll index. For example, with scroll 3
        // and 7 rows it draws entries 3 to 9.
        for (int i = materialScroll; i < Math.min(materials.size(), materialScroll + rows); i++) {
            SettlementOverview.MaterialLine line = materials.get(i);
            int rowY = y + (i - materialScroll) * MATERIAL_ROW;
            // The hover band runs from 3 px above the text row to just under the next row, the
            // same band that is filled.
            boolean hovered = mouseX >= x && mouseX <= x + listWidth
                    && mouseY >= rowY - 3 && mouseY < rowY + MATERIAL_ROW - 3;
            if (hovered) {
                graphics.method_25294(x - 2, rowY - 3, x + listWidth, rowY + MATERIAL_ROW - 4, Ledger.ROW_HOVER);
            }
            Ledger.icon(graphics, new class_1799(line.icon()), x, rowY - 2);
            int colour = line.done() ? Ledger.MOSS : Ledger.INK;
            class_2561 amount = class_2561.method_43470(line.delivered() + "/" + line.required());
            graphics.method_51439(field_22793, amount, x + listWidth - field_22793.method_27525(amount), rowY, colour, false);
            // Unfinished lines note what is in storage, or how much is missing.
            int nameRoom = listWidth - 22 - field_22793.method_27525(amount) - 8;
            if (!line.done()) {
                // A non-negative inStorage means the stored amount is known and is shown. A
                // negative value shows the shortfall instead. For example, 40 required and 25
                // delivered shows 15 missing.
                class_2561 note = line.inStorage() >= 0
                        ? class_2561.method_43469(KEY + "construction.in_storage_short", line.inStorage())
                        : class_2561.method_43469(KEY + "construction.missing", line.required() - line.delivered());
                int noteColour = line.inStorage() > 0 ? Ledger.AMBER : Ledger.INK_MUTED;
                graphics.method_51439(field_22793, note,
                        x + listWidth - field_22793.method_27525(amount) - 8 - field_22793.method_27525(note),
                        rowY, noteColour, false);
                nameRoom -= field_22793.method_27525(note) + 8;
            }
            graphics.method_51430(field_22793, Ledger.fit(field_22793, line.name(), nameRoom),
                    x + 22, rowY, colour, false);
        }
        if (scrollable) {
            int trackX = x + width - 5;
            int trackHeight = rows * MATERIAL_ROW;
            graphics.method_25294(trackX, y - 3, trackX + 5, y - 3 + trackHeight, Ledger.PAGE_SUNK);
            // The thumb is as tall as the visible share of the list, but at least 14 px. With 7
            // rows of 20 entries the track is 126 px and the thumb is 44 px.
            int thumb = Math.max(14, trackHeight * rows / materials.size());
            // Moves the thumb in proportion to the scroll. The division is safe here because this
            // branch runs only when maxMaterialScroll is above zero.
            int thumbY = y - 3 + (trackHeight - thumb) * materialScroll / maxMaterialScroll();
            graphics.method_25294(trackX, thumbY, trackX + 5, thumbY + thumb, Ledger.FRAME);
            // Shown as 1-based first and last positions out of the total. For example, scroll 3
            // with 7 rows of 20 shows "4 to 10 of 20".
            class_2561 more = class_2561.method_43469(KEY + "construction.showing",
                    materialScroll + 1, Math.min(materials.size(), materialScroll + rows), materials.size());
            graphics.method_51439(field_22793, more, x, materialsTop() - LINE - 1, Ledger.INK_MUTED, false);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // The Build list scrolls with the wheel, but only while it runs off the page.
        if (tab == Tab.BUILD && maxMaterialScroll() > 0) {
            // Each notch moves two rows, and only the direction is used. A negative vertical
            // value, which moves the list down, takes scroll 5 to 7, clamped to the maximum.
            int updated = Math.clamp(materialScroll - (int) Math.signum(vertical) * 2, 0, maxMaterialScroll());
            // When clamping leaves the value unchanged, the event passes on to the super call.
            if (updated != materialScroll) {
                materialScroll = updated;
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    /** Buildings, then warehouse stock. */
    private void renderAssets(class_332 graphics, int x, int y, int width) {
        SettlementOverview.Assets assets = overview.assets();
        y = Ledger.heading(graphics, field_22793, Glyphs.BUILDINGS,
                class_2561.method_43471(KEY + "section.buildings"), x, y, width);
        y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "residences_label"),
                class_2561.method_43470(assets.residences() + " · " + assets.residenceBeds() + " beds"), x, y, width, Ledger.INK);
        y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "warehouses_label"),
                class_2561.method_43470(assets.warehouses() + " · " + assets.containers() + " chests"), x, y, width, Ledger.INK);
        if (assets.labour().loggingZones() > 0) {
            y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "logging_zones_label"),
                    class_2561.method_43470(String.valueOf(assets.labour().loggingZones())), x, y, width, Ledger.INK);
        }
        if (assets.labour().fields() > 0) {
            y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "fields_label"),
                    class_2561.method_43470(String.valueOf(assets.labour().fields())), x, y, width, Ledger.INK);
        }
        if (assets.unregisteredBeds() > 0) {
            y = Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43469(KEY + "unregistered_beds",
                    assets.unregisteredBeds()), x, y, width, pageBottom(), Ledger.AMBER);
        }

        y += 5;
        y = Ledger.heading(graphics, field_22793, Glyphs.STOCK,
                class_2561.method_43471(KEY + "section.stock"), x, y, width);
        // With no warehouses there is no stock to list, so a hint is drawn and the method returns.
        if (assets.warehouses() == 0) {
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "stock_none"), x, y, width, pageBottom(), Ledger.INK_MUTED);
            return;
        }
        if (assets.stock().isEmpty()) {
            y = Ledger.line(graphics, field_22793, class_2561.method_43471(KEY + "stock_empty"), x, y, Ledger.INK_MUTED);
        }
        // Keeps one line free at the bottom for the partial-stock note.
        int maxY = top + panelHeight - PAD - LINE - 3;
        for (SettlementOverview.StockLine line : assets.stock()) {
            // Checked before each row, so the list ends at the first row whose start is past maxY.
            if (y > maxY) break;
            Ledger.smallIcon(graphics, new class_1799(line.item()), x, y);
            y = Ledger.row(graphics, field_22793, line.item().method_63680(), Ledger.INK,
                    class_2561.method_43470(String.valueOf(line.count())), Ledger.INK_MUTED,
                    x + 12, y, width - 12);
        }
        // Warns that stock in unloaded warehouses was not counted.
        if (assets.warehousesNotLoaded() > 0) {
            Ledger.line(graphics, field_22793, class_2561.method_43469(KEY + "stock_partial",
                    assets.warehousesNotLoaded()), x, y, Ledger.AMBER);
        }
    }

    /** The build in progress, for the overview's right column. */
    private void renderConstruction(class_332 graphics, SettlementOverview.Construction construction, int x, int y, int width) {
        y = Ledger.heading(graphics, field_22793, Glyphs.CONSTRUCTION,
                class_2561.method_43469(KEY + "building_now", class_2561.method_43471(construction.nameKey())),
                x, y, width);
        if (construction.status() == ConstructionStatus.COMPLETED) {
            Ledger.line(graphics, field_22793, class_2561.method_43471(KEY + "construction.completed"), x, y, Ledger.MOSS);
            return;
        }
        Ledger.seal(graphics, field_22793, class_2561.method_43471(construction.status().translationKey()), x, y - 2, Ledger.AMBER);
        y += LINE + 3;
        if (construction.stall().isPresent()) {
            y = Ledger.wrappedWithin(graphics, field_22793, construction.stall().get(), x, y, width, pageBottom(), Ledger.WAX) + 2;
        }
        if (construction.blocksRequired() > 0) {
            Ledger.bar(graphics, x, y, width, 8, (double) construction.blocksDone() / construction.blocksRequired(), Ledger.MOSS);
            class_2561 progress = class_2561.method_43469(KEY + "construction.blocks",
                    construction.blocksDone(), construction.blocksRequired());
            graphics.method_51439(field_22793, progress,
                    x + width - field_22793.method_27525(progress), y + LINE - 1, Ledger.INK_MUTED, false);
            y += LINE + 10;
        } else {
            y = Ledger.line(graphics, field_22793, class_2561.method_43471(KEY + "construction.blocks_unknown"), x, y, Ledger.INK_MUTED);
        }
        // Keeps two lines free for the "more materials" line and the hint below.
        int maxY = top + panelHeight - PAD - LINE * 2 - 2;
        int shown = 0;
        for (SettlementOverview.MaterialLine line : construction.materials()) {
            // Once the space runs out, a single line reports how many materials were not drawn,
            // and the loop ends.
            if (y > maxY) {
                y = Ledger.line(graphics, field_22793,
                        class_2561.method_43469(KEY + "construction.more_materials",
                                construction.materials().size() - shown), x, y, Ledger.AMBER);
                break;
            }
            shown++;
            // Here completion is worked out as delivered >= required, while the Build tab reads
            // the line's done() flag.
            boolean done = line.delivered() >= line.required();
            class_5250 amount = class_2561.method_43470(line.delivered() + "/" + line.required());
            // The stored amount is appended only when it is known and the material is not yet
            // complete.
            if (line.inStorage() >= 0 && !done) {
                amount.method_10852(class_2561.method_43469(KEY + "construction.in_storage", line.inStorage()));
            }
            y = Ledger.row(graphics, field_22793, line.name(),
                    done ? Ledger.MOSS : Ledger.INK, amount,
                    done ? Ledger.MOSS : Ledger.INK_MUTED, x, y, width);
        }
        if (construction.status() == ConstructionStatus.WAITING_FOR_MATERIALS) {
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "construction.deliver_hint"),
                    x, y + 3, width, pageBottom(), Ledger.INK_MUTED);
        } else if (construction.status() == ConstructionStatus.BUILDING && !construction.hasBuilder()) {
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "construction.no_builder"),
                    x, y + 3, width, pageBottom(), Ledger.WAX);
        }
    }

    /** Food: one bar and the hunger lines, then the households. */
    private void renderHouseholds(class_332 graphics, int x, int y, int width) {
        SettlementOverview.Housing housing = overview.assets().housing();
        SettlementOverview.FoodView food = housing.food();
        y = Ledger.heading(graphics, field_22793, Glyphs.FOOD,
                class_2561.method_43471(KEY + "section.food"), x, y, width);
        // Whole days of food, or -1 when the daily need is zero or the stock is unknown. For
        // example, 50 stored against 12 a day gives 4 days.
        int days = food.dailyNeed() > 0 && food.stored() >= 0 ? food.stored() / food.dailyNeed() : -1;
        if (food.stored() >= 0) {
            // The bar is full when days is -1, and otherwise fills days / 7, capped at 1. For
            // example, 4 days fills 0.57. The colour is WAX at 0 days, AMBER at 1 or 2, and MOSS
            // otherwise, including when days is -1.
            Ledger.bar(graphics, x, y, width, 8, days < 0 ? 1.0 : Math.min(1.0, days / 7.0),
                    days == 0 ? Ledger.WAX : days > 0 && days < 3 ? Ledger.AMBER : Ledger.MOSS);
            // The days figure appears in the label only when days is known.
            class_2561 label = days < 0
                    ? class_2561.method_43469(KEY + "food_stock", food.stored(), food.dailyNeed())
                    : class_2561.method_43469(KEY + "food_days", food.stored(), food.dailyNeed(), days);
            graphics.method_51439(field_22793, label, x, y + LINE, Ledger.INK, false);
            y += LINE * 2;
        } else {
            y = Ledger.line(graphics, field_22793, class_2561.method_43469(KEY + "food_unknown", food.dailyNeed()),
                    x, y, Ledger.AMBER);
        }
        // Starving takes priority, so the hungry count is shown only when nobody is starving.
        if (food.starving() > 0) {
            y = Ledger.line(graphics, field_22793, class_2561.method_43469(KEY + "food_starving", food.starving()), x, y, Ledger.WAX);
        } else if (food.hungry() > 0) {
            y = Ledger.line(graphics, field_22793, class_2561.method_43469(KEY + "food_hungry", food.hungry()), x, y, Ledger.AMBER);
        }
        // -2 hides the market line, any other negative value reads as unknown, and 0 is drawn in
        // amber.
        if (food.atMarket() != -2) {
            y = Ledger.line(graphics, field_22793, food.atMarket() < 0
                            ? class_2561.method_43471(KEY + "market_unknown")
                            : class_2561.method_43469(KEY + "market_food", food.atMarket()),
                    x, y, food.atMarket() == 0 ? Ledger.AMBER : Ledger.INK_MUTED);
        }

        y += 4;
        y = Ledger.heading(graphics, field_22793, Glyphs.HOUSEHOLDS,
                class_2561.method_43471(KEY + "section.households"), x, y, width);
        y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "housed_label"),
                class_2561.method_43469(KEY + "housed_value", housing.housed(), housing.capacity()), x, y, width, Ledger.INK);
        if (housing.homeless() > 0) {
            y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "homeless_label"),
                    class_2561.method_43470(String.valueOf(housing.homeless())), x, y, width, Ledger.WAX);
        }
        if (housing.lines().isEmpty()) {
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "no_households"),
                    x, y + 2, width, pageBottom(), Ledger.INK_MUTED);
            return;
        }
        y += 3;
        // Households that would pass this bottom are left out, with no count of how many were
        // skipped.
        int maxY = top + panelHeight - PAD - 12;
        for (SettlementOverview.HouseholdLine line : housing.lines()) {
            if (y + LINE > maxY) {
                break;
            }
            // Each household gets a 2 px stripe coloured by how well it is fed.
            int colour = switch (line.food()) {
                case STARVING -> Ledger.WAX;
                case HUNGRY -> Ledger.AMBER;
                case FED -> Ledger.MOSS;
            };
            graphics.method_25294(x, y + 1, x + 2, y + LINE - 3, colour);
            class_5250 detail = class_2561.method_43469(KEY + "household_members", line.members(), line.beds());
            if (line.pantry() >= 0) {
                detail.method_10852(class_2561.method_43469(KEY + "pantry", line.pantry()));
            }
            Ledger.row(graphics, field_22793, class_2561.method_43471(line.surnameKey()),
                    line.overcrowded() ? Ledger.AMBER : Ledger.INK,
                    detail, Ledger.INK_MUTED, x + 6, y, width - 6);
            // Household rows step 12 px, which is MATERIAL_ROW - 6, tighter than the material
            // rows.
            y += MATERIAL_ROW - 6;
        }
    }

    /** Approval, its factors, and the state of immigration. */
    private void renderPopulation(class_332 graphics, int x, int y, int width) {
        SettlementOverview.PopulationView population = overview.assets().housing().population();
        int approval = population.approval();
        y = Ledger.heading(graphics, field_22793, Glyphs.APPROVAL,
                class_2561.method_43471(KEY + "section.approval"), x, y, width);
        Ledger.bar(graphics, x, y, width, 10, approval / 100.0, Ledger.rating(approval));
        class_2561 value = class_2561.method_43469(KEY + "approval", approval);
        graphics.method_51439(field_22793, value, x + width - field_22793.method_27525(value), y + 13, Ledger.rating(approval), false);
        y += 10 + LINE + 3;
        // Keys and values are parallel lists read at the same index, so the values list must be at
        // least as long as the keys list.
        for (int i = 0; i < population.factorKeys().size(); i++) {
            int factor = population.factorValues().get(i);
            boolean good = factor >= 0;
            graphics.method_51439(field_22793, class_2561.method_43471(population.factorKeys().get(i)), x + 6, y, Ledger.INK, false);
            // Non-negative factors get a "+" sign. For example, 0 shows as "+0" and -3 as "-3".
            class_2561 amount = class_2561.method_43470((good ? "+" : "") + factor);
            graphics.method_51439(field_22793, amount, x + width - field_22793.method_27525(amount), y,
                    good ? Ledger.MOSS : Ledger.WAX, false);
            y += LINE;
        }

        y += 5;
        y = Ledger.heading(graphics, field_22793, Glyphs.NEWCOMERS,
                class_2561.method_43471(KEY + "section.immigration"), x, y, width);
        y = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "free_beds_label"),
                class_2561.method_43470(String.valueOf(population.freeBeds())), x, y, width,
                population.freeBeds() > 0 ? Ledger.INK : Ledger.AMBER);
        // Immigration is shown as open when there is no blocker key. Otherwise the blocker's
        // translated text is placed inside the blocked message.
        Ledger.wrappedWithin(graphics, field_22793,
                population.immigrationBlocker().isEmpty()
                        ? class_2561.method_43471(KEY + "immigration_open")
                        : class_2561.method_43469(KEY + "immigration_blocked",
                                class_2561.method_43471(population.immigrationBlocker())),
                x, y + 2, width, pageBottom(),
                population.immigrationBlocker().isEmpty() ? Ledger.MOSS : Ledger.INK_MUTED);
    }

    /**
     * The Upgrades tab: the current level, and for the next upgrade its
     * requirements and cost on the left and what it unlocks on the right.
     */
    private void renderUpgrades(class_332 graphics, int x, int y, int width) {
        SettlementOverview.Realm realm = overview.realm();
        y = Ledger.heading(graphics, field_22793, Glyphs.UPGRADES,
                class_2561.method_43471(KEY + "section.upgrades"), x, y, width);
        // With no next upgrade, the page shows the current level name and the max-level note, and
        // nothing else.
        if (realm.upgrade().isEmpty()) {
            // Already at the highest level.
            y = Ledger.row(graphics, field_22793, class_2561.method_43471(KEY + "upgrade.current"),
                    Ledger.INK_MUTED, class_2561.method_43471(realm.levelNameKey()), Ledger.INK, x, y, width) + 3;
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "upgrade.max"),
                    x, y, width, pageBottom(), Ledger.MOSS);
            return;
        }
        SettlementOverview.Upgrade upgrade = realm.upgrade().get();
        y = Ledger.row(graphics, field_22793, class_2561.method_43471(realm.levelNameKey()), Ledger.INK,
                class_2561.method_43469(KEY + "upgrade.next", class_2561.method_43471(upgrade.nameKey())),
                Ledger.AMBER, x, y, width) + 3;

        int column = (width - PAD) / 2;
        int rightX = x + column + PAD;
        // The left column may run almost to pageBottom. The right column stops LINE + 9 higher,
        // which keeps it above the raise button placed at the page's bottom right in method_25426.
        int bottom = pageBottom() - 2;
        int rightBottom = pageBottom() - LINE - 9;
        int ly = section(graphics, x, y, column, KEY + "upgrade.needed");
        for (SettlementOverview.RequirementLine requirement : upgrade.requirements()) {
            // A requirement is drawn only if a whole line fits. The rest are dropped without a
            // count.
            if (ly + LINE > bottom) {
                break;
            }
            int colour = requirement.met() ? Ledger.MOSS : Ledger.WAX;
            // A small square coloured by whether the requirement is met.
            graphics.method_25294(x, ly + 2, x + 3, ly + LINE - 6, colour);
            ly = Ledger.lineWithin(graphics, field_22793, requirement.text(), x + 7, ly, column - 7,
                    requirement.met() ? Ledger.MOSS : Ledger.INK);
        }
        ly += 3;
        // The cost heading is drawn only when it fits. The materials loop below then shows the
        // "more" line straight away.
        if (ly + LINE <= bottom) {
            ly = section(graphics, x, ly, column, KEY + "upgrade.cost");
        }
        for (SettlementOverview.MaterialLine material : upgrade.materials()) {
            if (ly + LINE > bottom) {
                // The argument is the full number of materials, not the number left over.
                Ledger.line(graphics, field_22793,
                        class_2561.method_43469(KEY + "upgrade.more", upgrade.materials().size()),
                        x, ly, Ledger.AMBER);
                break;
            }
            Ledger.smallIcon(graphics, new class_1799(material.icon()), x, ly);
            ly = Ledger.row(graphics, field_22793, material.name(),
                    material.done() ? Ledger.MOSS : Ledger.INK,
                    class_2561.method_43470(material.inStorage() + "/" + material.required()),
                    material.done() ? Ledger.MOSS : Ledger.WAX, x + 12, ly, column - 12);
        }

        int ry = section(graphics, rightX, y, column, KEY + "upgrade.unlocks");
        for (class_2561 unlock : upgrade.unlocks()) {
            if (ry + LINE > rightBottom) {
                break;
            }
            graphics.method_25294(rightX, ry + 2, rightX + 3, ry + LINE - 6, Ledger.MOSS);
            // Each unlock is wrapped within the right column, with 1 px added between entries.
            ry = Ledger.wrappedWithin(graphics, field_22793, unlock, rightX + 7, ry, column - 7, rightBottom, Ledger.MOSS) + 1;
        }
    }

    /** A localised mini-heading for an upgrade column; returns the next line Y. */
    private int section(class_332 graphics, int x, int y, int width, String key) {
        graphics.method_51430(field_22793, Ledger.fit(field_22793, class_2561.method_43471(key), width), x, y, Ledger.AMBER, false);
        Ledger.rule(graphics, x, y + LINE - 1, width);
        // Returns the y under the heading and rule. For example, y = 100 returns 114.
        return y + LINE + 3;
    }

    /**
     * The Military page: the stance, the strength lines, and the neighbours
     * with their distances. Without a military it shows only a hint.
     */
    private void renderMilitary(class_332 graphics, int x, int y, int width) {
        Optional<SettlementOverview.Military> maybe = overview.realm().military();
        if (maybe.isEmpty()) {
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "military.locked_hint"),
                    x, y, width, pageBottom(), Ledger.INK_MUTED);
            return;
        }
        SettlementOverview.Military military = maybe.get();
        // The heading's returned y is not used, because the rows below are placed from stanceRowY
        // so they match the buttons.
        Ledger.heading(graphics, field_22793, Glyphs.MILITARY,
                class_2561.method_43471(KEY + "section.military"), x, y, width);
        // The stance seal is drawn at the right of the heading. It is WAX when the stance reports
        // being mustered, and muted otherwise.
        Ledger.seal(graphics, field_22793, class_2561.method_43471(military.stance().translationKey()),
                x + width - 92, y - 2, military.stance().isMustered() ? Ledger.WAX : Ledger.INK_MUTED);

        // The stance buttons live at the top of the page (added in init);
        // the strength lines run beneath them.
        int ly = stanceRowY() + MATERIAL_ROW * 2 + 4;
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "military.soldiers"),
                class_2561.method_43470(military.soldiers() + "/" + military.maxSoldiers()), x, ly, width,
                military.soldiers() < military.maxSoldiers() ? Ledger.AMBER : Ledger.INK);
        // The denominators are raised to at least 1, so a military with no soldiers or no slots
        // shows "0/1" rather than "0/0".
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "military.trained"),
                class_2561.method_43470(military.trained() + "/" + Math.max(1, military.soldiers())), x, ly, width, Ledger.INK);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "military.equipment"),
                class_2561.method_43470(military.equippedSlots() + "/" + Math.max(1, military.equipmentSlots())), x, ly, width,
                military.equippedSlots() < military.equipmentSlots() ? Ledger.AMBER : Ledger.MOSS);
        ly = Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "military.camp"),
                class_2561.method_43471(military.hasCamp() ? KEY + "military.camp_yes" : KEY + "military.camp_no"), x, ly, width,
                military.hasCamp() ? Ledger.MOSS : Ledger.WAX);

        // The neighbours have their own heading; their war buttons were laid
        // on the same rows in init, and the names share the row to the left.
        int rowY = neighboursTop();
        Ledger.heading(graphics, field_22793, Glyphs.WAR,
                class_2561.method_43469(KEY + "military.neighbours", military.wars()), x, rowY, width);
        rowY += LINE + 3;
        if (military.neighbours().isEmpty()) {
            Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(KEY + "military.no_neighbours"),
                    x, rowY, width, pageBottom(), Ledger.INK_MUTED);
            return;
        }
        int shown = 0;
        for (SettlementOverview.Neighbour neighbour : military.neighbours()) {
            // This must match the bound in addMilitaryButtons. The "more" line reports the
            // neighbours that have no row and no button.
            if (rowY + 16 > pageBottom()) {
                Ledger.line(graphics, field_22793,
                        class_2561.method_43469(KEY + "military.more_neighbours",
                                military.neighbours().size() - shown), x, rowY - 4, Ledger.AMBER);
                break;
            }
            shown++;
            class_2561 distance = class_2561.method_43469(KEY + "military.distance", neighbour.distance());
            // Leaves 68 px on the right for the 62 px war button and a gap, so the distance is
            // right-aligned just before the button.
            int distanceRoom = width - 68;
            Ledger.row(graphics, field_22793, class_2561.method_43470(neighbour.name()),
                    neighbour.atWar() ? Ledger.WAX : Ledger.INK, distance, Ledger.INK_MUTED,
                    x, rowY, distanceRoom);
            rowY += MATERIAL_ROW;
        }
    }

    /** Work pace, each job's counts, and transport. */
    private void renderJobs(class_332 graphics, int x, int y, int width) {
        SettlementOverview.LabourView labour = overview.assets().labour();
        y = Ledger.heading(graphics, field_22793, Glyphs.JOBS,
                class_2561.method_43471(KEY + "section.jobs"), x, y, width);
        int pace = labour.pacePercent();
        // 100 and above is MOSS, exactly 0 is WAX, and anything in between is AMBER.
        int paceColour = pace >= 100 ? Ledger.MOSS : pace == 0 ? Ledger.WAX : Ledger.AMBER;
        Ledger.entry(graphics, field_22793, class_2561.method_43471(KEY + "pace_label"),
                // A pace of 0 is shown as refused rather than as 0%.
                class_2561.method_43469(KEY + (pace == 0 ? "pace_refused" : "pace_value"), pace),
                x, y, width - 52, paceColour);

        // The allowance buttons sit right of the counts, inside the page.
        y = jobRowsTop();
        // Rows step MATERIAL_ROW from jobRowsTop, which matches the button pairs placed 4 px lower
        // in method_25426.
        for (SettlementOverview.JobLine line : labour.jobs()) {
            Ledger.smallIcon(graphics, Glyphs.of(line.job()), x, y + 2);
            class_2561 counts = class_2561.method_43469(KEY + "job_counts",
                    line.assigned(), line.maxWorkers(), line.working());
            // The counts end 58 px from the page's right edge, left of the two job buttons.
            int countsX = x + width - 58 - field_22793.method_27525(counts);
            // The job name is shortened to fit between the 12 px icon offset and 6 px before the
            // counts.
            graphics.method_51430(field_22793, Ledger.fit(field_22793,
                    class_2561.method_43471(line.job().translationKey()), countsX - 6 - (x + 12)),
                    x + 12, y + 2, Ledger.INK, false);
            graphics.method_51439(field_22793, counts, countsX, y + 2,
                    line.working() > 0 ? Ledger.MOSS : Ledger.INK_MUTED, false);
            y += MATERIAL_ROW;
        }

        // Transport summary: speed, road share and travel time.
        SettlementOverview.TransportView transport = labour.transport();
        y += 2;
        Ledger.smallIcon(graphics, Glyphs.ROADS, x, y);
        // A travel time of zero shows the no-transport text. Otherwise speed is given in tenths,
        // for example 37 becomes "3.7", and time is given in whole minutes, for example 150
        // seconds becomes 2.
        graphics.method_51439(field_22793, transport.travelSeconds() == 0
                        ? class_2561.method_43471(KEY + "transport_none")
                        : class_2561.method_43469(KEY + "transport",
                                "%d.%d".formatted(transport.speedTenths() / 10, transport.speedTenths() % 10),
                                transport.roadPercent(), transport.travelSeconds() / 60),
                x + 12, y, Ledger.INK_MUTED, false);

        // The hint is only drawn when it fits above the message line.
        int hintBottom = top + panelHeight - PAD
                - (overview.message().isPresent() ? LINE + 9 : 4);
        // The hint is drawn only when at least three lines fit between its start and that bottom.
        if (y + LINE + 4 + LINE * 3 < hintBottom) {
            Ledger.wrappedWithin(graphics, field_22793,
                    class_2561.method_43471(KEY + "jobs_hint"), x,
                    y + LINE + 4, width - PAD * 2, hintBottom, Ledger.INK_FAINT);
        }
    }

}
