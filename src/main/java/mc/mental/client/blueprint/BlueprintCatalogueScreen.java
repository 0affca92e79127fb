/*
 * Shows the catalogue payload the server sent as a paged, searchable list of blueprint rows, each
 * with a Use button and, for captured plans, a two-click Delete. Every state change (typing,
 * turning a page, arming a delete) updates the fields and rebuilds the widgets, so init is the one
 * place that reads query, page and pendingDelete to lay out buttons. Layout is recomputed from the
 * window size on each init, and render draws the rows at the same positions from the same helper
 * methods. Choosing a plan sends a Select and closes; a confirmed delete sends a Delete and leaves
 * the screen open.
 */
package mc.mental.client.blueprint;

import java.util.List;
import java.util.Locale;

import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.Ledger;
import mc.mental.client.ui.LedgerButton;
import mc.mental.network.BlueprintPayloads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;

/**
 * Lists every blueprint in the catalogue, with a search box and paging. Each card can be put
 * to use, and captured plans can be deleted after a confirming second click.
 *
 * <p>The list shown is the one the catalogue held when the screen opened; a deletion does not
 * refresh it.</p>
 */
@Environment(EnvType.CLIENT)
public class BlueprintCatalogueScreen extends class_437 {
    /**
     * Prefix for every translation key the screen uses, such as the title, button labels, tooltips
     * and messages.
     */
    private static final String KEY = "screen.village-master.catalogue.";

    private static final int MAX_WIDTH = 340;
    private static final int MAX_HEIGHT = 220;
    private static final int PAD = 10;
    /**
     * Rows step by ROW while their buttons are SEARCH_HEIGHT tall, leaving a 4-pixel gap between
     * rows.
     */
    private static final int ROW = 20;
    private static final int BUTTON = 46;
    private static final int SEARCH_HEIGHT = 16;
    private static final int FOOT_HEIGHT = 22;

    private final BlueprintPayloads.Catalogue catalogue;

    /** The catalogue's entries narrowed by the current search; the paging works off this. */
    private List<BlueprintPayloads.Entry> matches;

    /**
     * Null until the first init builds it.
     */
    @Nullable
    private class_342 search;
    /**
     * Kept across rebuilds so the fresh box is refilled with it and the filter is reapplied.
     */
    private String query = "";
    /** Whether the search box gets focus back after a rebuild. */
    private boolean searchFocused;
    /**
     * Kept across rebuilds and clamped again in each init.
     */
    private int page;

    /** The plan whose Delete awaits a confirming second click. */
    @Nullable
    private class_2960 pendingDelete;

    /**
     * Panel bounds, recomputed in every init from the window size.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    /** Opens the catalogue the server sent. */
    public static void onCatalogue(class_310 client, BlueprintPayloads.Catalogue payload) {
        client.method_1507(new BlueprintCatalogueScreen(payload));
    }

    public BlueprintCatalogueScreen(BlueprintPayloads.Catalogue catalogue) {
        super(class_2561.method_43471(KEY + "title"));
        this.catalogue = catalogue;
        this.matches = catalogue.entries();
    }

    /** How many entries the current search matches. */
    public int matchCount() {
        return matches.size();
    }

    /** The page currently shown, zero-based. */
    public int pageIndex() {
        return page;
    }

    /** Top edge of the first row — the search box sits beneath the title. */
    private int rowsTop() {
        // The search box sits at top + 34 and is 16 tall; with a 6-pixel gap the first row starts
        // at top + 56.
        return top + 34 + SEARCH_HEIGHT + 6;
    }

    /** Bottom edge of the rows area — the footer band starts here. */
    private int rowsBottom() {
        return top + panelHeight - PAD - FOOT_HEIGHT;
    }

    /** Rows that fit between the search box and the footer, so every entry is reached by paging. */
    private int rowsPerPage() {
        // With the full 220-high panel, rowsBottom is top + 188 and rowsTop is top + 56, so 132 /
        // 20 gives 6 rows; a cramped window still gets at least one.
        return Math.max(1, (rowsBottom() - rowsTop()) / ROW);
    }

    private int pageCount() {
        // Ceiling division with a floor of one page even when nothing matches: 13 matches at 6 per
        // page give (13 + 5) / 6 = 3 pages.
        return Math.max(1, (matches.size() + rowsPerPage() - 1) / rowsPerPage());
    }

    private int useX() {
        return left + panelWidth - PAD - BUTTON;
    }

    private int deleteX() {
        // Delete sits one button width plus a 4-pixel gap to the left of Use.
        return useX() - BUTTON - 4;
    }

    private List<BlueprintPayloads.Entry> pageEntries() {
        // Both bounds are capped at the list size, so a page past the end yields an empty slice
        // rather than throwing; page 2 with 13 matches at 6 rows gives the slice 12..13, one
        // entry.
        int from = Math.min(page * rowsPerPage(), matches.size());
        return matches.subList(from, Math.min(from + rowsPerPage(), matches.size()));
    }

    /** Re-narrows the catalogue to the current query — case-blind, matching name and id. */
    private void applySearch() {
        // A blank query restores the full list; otherwise an entry matches if the needle appears
        // in its translated name or in its id string.
        String needle = query.strip().toLowerCase(Locale.ROOT);
        matches = needle.isEmpty()
                ? catalogue.entries()
                : catalogue.entries().stream()
                        .filter(entry -> class_2561.method_43471(entry.nameKey()).getString()
                                .toLowerCase(Locale.ROOT).contains(needle)
                                || entry.id().toString().toLowerCase(Locale.ROOT).contains(needle))
                        .toList();
    }

    @Override
    protected void method_25426() {
        panelWidth = Math.min(MAX_WIDTH, this.field_22789 - 20);
        panelHeight = Math.min(MAX_HEIGHT, this.field_22790 - 20);
        left = (this.field_22789 - panelWidth) / 2;
        top = (this.field_22790 - panelHeight) / 2;

        // Filtering comes before the clamp, since the page count depends on the match count and on
        // how many rows fit the new panel height.
        applySearch();
        // A resize or a narrowed search can leave page past the last one; clamping pulls it back,
        // and pageCount is at least 1, so the range is never empty.
        page = Math.clamp(page, 0, pageCount() - 1);

        search = new class_342(this.field_22793, left + PAD, top + 34, panelWidth - 2 * PAD, SEARCH_HEIGHT,
                class_2561.method_43471(KEY + "search"));
        search.method_1880(64);
        search.method_47404(class_2561.method_43471(KEY + "search"));
        search.method_1852(query);
        search.method_1863(value -> {
            // Unchanged values, such as the text restored just above, are ignored so they don't
            // start another rebuild; a real edit returns to the first page, cancels any armed
            // delete and asks for focus after the rebuild.
            if (!value.equals(query)) {
                query = value;
                page = 0;
                pendingDelete = null;
                searchFocused = true;
                method_41843();
            }
        });
        method_37063(search);
        if (searchFocused) {
            method_48265(search);
        }

        int y = rowsTop();
        for (BlueprintPayloads.Entry entry : pageEntries()) {
            // Compares against the selection held in the payload, which the screen itself never
            // changes.
            boolean selected = entry.id().equals(catalogue.selected());
            LedgerButton use = method_37063(new LedgerButton(useX(), y, BUTTON, SEARCH_HEIGHT,
                    class_2561.method_43471(KEY + (selected ? "in_use" : "use")), null,
                    () -> select(entry.id())));
            // The plan already in use can't be selected again.
            use.field_22763 = !selected;

            if (entry.captured()) {
                // The label and tooltip switch to the confirm wording for the plan whose first
                // click armed a delete.
                boolean confirming = entry.id().equals(pendingDelete);
                LedgerButton delete = method_37063(new LedgerButton(deleteX(), y, BUTTON, SEARCH_HEIGHT,
                        class_2561.method_43471(KEY + (confirming ? "delete_confirm" : "delete")), null,
                        () -> delete(entry.id())));
                delete.method_47400(class_7919.method_47407(
                        class_2561.method_43471(KEY + (confirming ? "delete_confirm_tip" : "delete_tip"))));
            }
            y += ROW;
        }

        // Footer buttons sit 18 pixels above the padded bottom edge.
        int footY = top + panelHeight - PAD - 18;
        // Page buttons appear only when there is more than one page, and each is disabled at its
        // own end.
        if (pageCount() > 1) {
            LedgerButton previous = method_37063(new LedgerButton(left + PAD, footY, 18, SEARCH_HEIGHT,
                    class_2561.method_43471(KEY + "previous_page"), null, () -> turnTo(page - 1)));
            previous.field_22763 = page > 0;
            LedgerButton next = method_37063(new LedgerButton(left + PAD + 22, footY, 18, SEARCH_HEIGHT,
                    class_2561.method_43471(KEY + "next_page"), null, () -> turnTo(page + 1)));
            next.field_22763 = page < pageCount() - 1;
        }
        method_37063(new LedgerButton(left + panelWidth - PAD - 54, footY, 54, SEARCH_HEIGHT,
                class_2561.method_43471(KEY + "close"), null, this::method_25419));
    }

    private void turnTo(int target) {
        // Out-of-range targets are clamped, and landing on the current page does nothing, so
        // clicks or scrolls past either end neither rebuild nor cancel an armed delete.
        int clamped = Math.clamp(target, 0, pageCount() - 1);
        if (clamped != page) {
            page = clamped;
            pendingDelete = null;
            method_41843();
        }
    }

    private void select(class_2960 blueprintId) {
        // The hand recorded in the payload goes back with the choice.
        ClientPlayNetworking.send(new BlueprintPayloads.Select(catalogue.hand(), blueprintId));
        method_25419();
    }

    private void delete(class_2960 blueprintId) {
        // A first click, or a click on a different plan, only arms that plan and rebuilds so its
        // button shows the confirm label.
        if (!blueprintId.equals(pendingDelete)) {
            pendingDelete = blueprintId;
            method_41843();
            return;
        }
        // Second click on the same plan confirms the deletion.
        pendingDelete = null;
        ClientPlayNetworking.send(new BlueprintPayloads.Delete(catalogue.hand(), blueprintId));
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // A positive vertical amount turns back a page and a negative one turns forward; signum
        // limits each event to one page whatever its size, and the event is always reported as
        // handled.
        turnTo(page - (int) Math.signum(vertical));
        return true;
    }

    @Override
    public boolean method_25421() {
        // The screen doesn't pause the game while it is open.
        return false;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        super.method_25420(graphics, mouseX, mouseY, partialTicks);
        // The ledger panel is painted over the standard background.
        Ledger.page(graphics, left, top, panelWidth, panelHeight);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // The superclass draws the widgets first; the title, rows and counter are drawn after
        // them.
        super.method_25394(graphics, mouseX, mouseY, partialTicks);

        int x = left + PAD;
        Ledger.icon(graphics, Glyphs.CONSTRUCTION, x, top + PAD - 3);
        Ledger.title(graphics, this.field_22793, this.field_22785, x + 22, top + PAD, 1.3f);
        Ledger.rule(graphics, x, top + 30, panelWidth - 2 * PAD);

        // An empty catalogue and a search with no matches get different messages; either way no
        // rows and no counter are drawn.
        if (catalogue.entries().isEmpty()) {
            Ledger.wrapped(graphics, this.field_22793, class_2561.method_43471(KEY + "empty"), x,
                    rowsTop(), panelWidth - 2 * PAD, Ledger.INK_MUTED);
            return;
        }
        if (matches.isEmpty()) {
            Ledger.wrapped(graphics, this.field_22793,
                    class_2561.method_43469(KEY + "no_match", query.strip()), x,
                    rowsTop(), panelWidth - 2 * PAD, Ledger.INK_MUTED);
            return;
        }

        int y = rowsTop();
        for (BlueprintPayloads.Entry entry : pageEntries()) {
            // Highlight the plan currently in use.
            if (entry.id().equals(catalogue.selected())) {
                // The shade spans from just left of the icon to 4 pixels short of the Delete
                // column.
                graphics.method_25294(x - 2, y - 2, deleteX() - 4, y + SEARCH_HEIGHT, Ledger.PAGE_SHADE);
            }
            Ledger.smallIcon(graphics, entry.captured() ? Glyphs.SURVEY : Glyphs.SETTLEMENT, x, y + 2);

            // Name and detail lines are truncated to fit before the buttons.
            int nameRoom = deleteX() - 8 - (x + 12);
            // With a 340-wide panel, deleteX is left + 224 and x is left + 10, so each line gets
            // 224 - 8 - 22 = 194 pixels before truncation.
            graphics.method_51430(this.field_22793,
                    Ledger.fit(this.field_22793, class_2561.method_43471(entry.nameKey()), nameRoom),
                    x + 12, y, Ledger.INK, false);
            // The second line shows the plan's three dimensions and its materials value.
            class_2561 detail = class_2561.method_43469(KEY + "detail",
                    entry.sizeX(), entry.sizeY(), entry.sizeZ(), entry.materials());
            graphics.method_51430(this.field_22793, Ledger.fit(this.field_22793, detail, nameRoom),
                    x + 12, y + 9, Ledger.INK_FAINT, false);

            y += ROW;
        }

        class_2561 counter = class_2561.method_43469(KEY + "page", page + 1, pageCount(), matches.size());
        // When page buttons are shown they cover x to x + 40, so the counter starts at x + 46;
        // otherwise it starts at x.
        graphics.method_51439(this.field_22793, counter, pageCount() > 1 ? x + 46 : x,
                top + panelHeight - PAD - 14, Ledger.INK_MUTED, false);
    }
}
