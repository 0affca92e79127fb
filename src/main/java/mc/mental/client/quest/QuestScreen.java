/*
 * Shows a villager's quest ledger on the client: standing and rank progress, then the active
 * quest, the current offer, or a note that nothing is on offer, with locked quests below while
 * room allows. The server drives it through onQuestView, which opens a fresh screen or, for the
 * same villager, swaps in a new overview and rebuilds the buttons. While open, the screen polls
 * with RequestQuests every REFRESH_TICKS ticks. Its buttons send accept, turn-in and abandon
 * payloads, and closing sends CloseQuests. The setup hook computes the panel geometry that every
 * render pass reads, and each render rebuilds iconSlots so the hovered item can show a tooltip.
 */
package mc.mental.client.quest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mc.mental.client.ui.Glyphs;
import mc.mental.client.ui.Ledger;
import mc.mental.client.ui.LedgerButton;
import mc.mental.network.QuestOverview;
import mc.mental.network.QuestPayloads;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
public class QuestScreen extends class_437 {
    /**
     * Prefix for every translation key the screen builds, by appending a suffix such as "title" or
     * "hand_in".
     */
    private static final String KEY = "screen.village-master.quest.";

    /**
     * Ticks between refresh requests sent to the server while the screen is open.
     */
    private static final int REFRESH_TICKS = 20;

    /**
     * Upper bounds on the panel. Smaller windows shrink it to the window size minus PAD on each
     * side.
     */
    private static final int MAX_PANEL_WIDTH = 340;
    private static final int MAX_PANEL_HEIGHT = 240;
    private static final int PAD = 10;
    /**
     * Height of one text line, used to reserve room above the action row.
     */
    private static final int LINE = 11;
    /**
     * Step between item icons. The hover area in IconSlot is two pixels smaller in each direction.
     */
    private static final int ICON = 18;

    /**
     * Replaced by update when a refresh for the same villager arrives.
     */
    private QuestOverview overview;
    private int ticksUntilRefresh = REFRESH_TICKS;

    /** Item icons currently on screen, so the hovered one can show its tooltip. */
    private final List<IconSlot> iconSlots = new ArrayList<>();

    /**
     * Panel geometry, set in the setup hook and read by actionRowY and every render helper.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public QuestScreen(QuestOverview overview) {
        super(class_2561.method_43471(KEY + "title"));
        this.overview = overview;
    }

    /**
     * An open payload always shows a new screen. Otherwise the payload only refreshes an
     * already-open QuestScreen for the same villager, and is ignored when another screen is shown
     * or the villager differs.
     */
    public static void onQuestView(class_310 client, QuestPayloads.QuestView payload) {
        if (payload.open()) {
            client.method_1507(new QuestScreen(payload.overview()));
        } else if (client.field_1755 instanceof QuestScreen screen
                && screen.overview.villager().equals(payload.overview().villager())) {
            screen.update(payload.overview());
        }
    }

    public QuestOverview overview() {
        return overview;
    }

    /**
     * Calls method_41843 after swapping the overview so the buttons are built again, since which
     * buttons exist depends on whether a quest is active or offered.
     */
    private void update(QuestOverview updated) {
        this.overview = updated;
        method_41843();
    }

    /**
     * Top of the 16-pixel button row, PAD above the panel bottom. For example, top 20 and height
     * 240 give 20+240-10-16 = 234. Text layouts stop short of this y.
     */
    private int actionRowY() {
        return top + panelHeight - PAD - 16;
    }

    @Override
    protected void method_25426() {
        // Centres the panel. On a 300-wide window the width is min(340, 280) = 280, and left is
        // (300-280)/2 = 10.
        panelWidth = Math.min(MAX_PANEL_WIDTH, field_22789 - PAD * 2);
        panelHeight = Math.min(MAX_PANEL_HEIGHT, field_22790 - PAD * 2);
        left = (field_22789 - panelWidth) / 2;
        top = (field_22790 - panelHeight) / 2;

        int buttonWidth = 92;
        int buttonY = actionRowY();
        // The primary button sits flush with the right padding. Abandon goes one button width plus
        // 4 pixels further left.
        int buttonX = left + panelWidth - PAD - buttonWidth;

        // An active quest takes precedence over an offer, the same order render uses. With
        // neither, no buttons are added.
        if (overview.active().isPresent()) {
            QuestOverview.ActiveLine active = overview.active().get();
            LedgerButton hand = method_37063(new LedgerButton(buttonX, buttonY, buttonWidth,
                    16, class_2561.method_43471(KEY + "hand_in"), Glyphs.APPROVAL,
                    this::turnIn));
            // Hand-in stays disabled until the quest is ready. Until then its tooltip uses the
            // blocked key from the overview to say why.
            hand.field_22763 = active.ready();
            hand.method_47400(class_7919.method_47407(class_2561.method_43471(
                    active.ready() ? KEY + "hand_in_tip" : active.blockedKey())));
            // Set the contract aside; offered whenever a quest is in progress.
            LedgerButton abandon = method_37063(new LedgerButton(buttonX - buttonWidth - 4, buttonY,
                    buttonWidth, 16, class_2561.method_43471(KEY + "abandon"),
                    null, this::abandon));
            abandon.method_47400(class_7919.method_47407(class_2561.method_43471(KEY + "abandon_tip")));
        } else if (overview.offer().isPresent()) {
            LedgerButton accept = method_37063(new LedgerButton(buttonX, buttonY, buttonWidth,
                    16, class_2561.method_43471(KEY + "accept"), Glyphs.SURVEY,
                    this::accept));
            accept.method_47400(class_7919.method_47407(class_2561.method_43471(KEY + "accept_tip")));
        }
    }

    /**
     * Sends the offer id parsed as an identifier. Sends nothing if the overview no longer holds an
     * offer.
     */
    private void accept() {
        overview.offer().ifPresent(offer -> ClientPlayNetworking.send(
                new QuestPayloads.AcceptQuest(overview.villager(), class_2960.method_60654(offer.id()))));
    }

    private void turnIn() {
        ClientPlayNetworking.send(new QuestPayloads.TurnIn(overview.villager()));
    }

    private void abandon() {
        ClientPlayNetworking.send(new QuestPayloads.AbandonQuest(overview.villager()));
    }

    @Override
    public void method_25393() {
        // Pre-decrementing and then resetting keeps the period at REFRESH_TICKS, so the first
        // request goes out on the twentieth tick after opening.
        if (--ticksUntilRefresh <= 0) {
            ticksUntilRefresh = REFRESH_TICKS;
            ClientPlayNetworking.send(new QuestPayloads.RequestQuests(overview.villager()));
        }
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25420(graphics, mouseX, mouseY, delta);
        // The panel page is drawn in the background pass, so text and widgets drawn in render land
        // on top of it.
        Ledger.page(graphics, left, top, panelWidth, panelHeight);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);
        // Drops last frame's slots. The helpers below register each icon again as they draw it, so
        // tooltips only match what is on screen now.
        iconSlots.clear();

        int x = left + PAD;
        int contentWidth = panelWidth - PAD * 2;
        int y = top + PAD;

        // The name gets the content width minus 64, leaving room for the rank seal on the right.
        Ledger.title(graphics, field_22793, class_2561.method_43470(overview.who().name()),
                x, y, 1.2f, contentWidth - 64);

        class_2561 rank = class_2561.method_43471(overview.standing().rankKey());
        // Right-aligns the seal: its x is the right padding minus the rank text width minus 8.
        Ledger.seal(graphics, field_22793, rank,
                left + panelWidth - PAD - field_22793.method_27525(rank) - 8, y, Ledger.AMBER);
        y += 17;

        class_2561 profession = class_2561.method_43471(overview.who().professionKey());
        // The profession line is skipped when its translated text equals the name already shown as
        // the title.
        if (!profession.getString().equals(overview.who().name())) {
            y = Ledger.line(graphics, field_22793, profession, x, y, Ledger.INK_FAINT);
        }

        y += 2;
        y = renderStanding(graphics, x, y, contentWidth);

        // The action row claims the bottom of the panel; the quest fills what is left.
        Ledger.rule(graphics, x, y, contentWidth);
        y += 5;

        // Same precedence as the buttons in setup, so the body always matches the action row.
        if (overview.active().isPresent()) {
            renderActive(graphics, overview.active().get(), x, y, contentWidth);
        } else if (overview.offer().isPresent()) {
            renderOffer(graphics, overview.offer().get(), x, y, contentWidth);
        } else {
            renderNothingOnOffer(graphics, x, y, contentWidth);
        }

        overview.message().ifPresent(message -> Ledger.lineWithin(graphics, field_22793, message,
                x, actionRowY() - LINE - 2, contentWidth, Ledger.WAX));

        // Tooltips last, so they draw over everything below.
        for (IconSlot slot : iconSlots) {
            // Only the first covering slot gets a tooltip. Slots never overlap, since icons
            // advance by at least ICON.
            if (slot.covers(mouseX, mouseY)) {
                graphics.method_51446(field_22793, slot.stack(), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Draws the standing row, a bar toward the next rank and the completed count, returning the y
     * below them.
     */
    private int renderStanding(class_332 graphics, int x, int y, int width) {
        QuestOverview.Standing standing = overview.standing();
        Optional<QuestOverview.NextRank> next = standing.nextRank();

        // With a next rank, the right side reads toward that rank with current and target
        // reputation. At the top rank it shows the highest-rank text instead.
        class_2561 right = next
                .map(n -> class_2561.method_43469(KEY + "toward",
                        class_2561.method_43471(n.rankKey()), standing.reputation(), n.atReputation()))
                .orElseGet(() -> class_2561.method_43471(KEY + "highest"));
        y = Ledger.row(graphics, field_22793, class_2561.method_43471(KEY + "standing"),
                Ledger.INK_MUTED, right, Ledger.INK, x, y, width);

        // The fraction is reputation over the next threshold, so 30 of 120 gives 0.25. A threshold
        // of zero or less, or no next rank, gives a full bar.
        double fraction = next.map(n -> n.atReputation() <= 0 ? 1.0
                : (double) standing.reputation() / n.atReputation()).orElse(1.0);
        Ledger.bar(graphics, x, y, width, 5, fraction, Ledger.MOSS);
        y += 9;

        return Ledger.row(graphics, field_22793, class_2561.method_43471(KEY + "completed"),
                Ledger.INK_MUTED, class_2561.method_43470(Integer.toString(standing.completed())), Ledger.INK,
                x, y, width);
    }

    /**
     * Each helper returns the y below what it drew, so order sets the layout. Locked quests go
     * last and only fill leftover room.
     */
    private void renderOffer(class_332 graphics, QuestOverview.QuestLine quest, int x, int y, int width) {
        y = Ledger.heading(graphics, field_22793, Glyphs.SURVEY,
                class_2561.method_43471(KEY + "on_offer"), x, y, width);
        y = renderTitleAndTier(graphics, quest, x, y, width);

        y = Ledger.wrapped(graphics, field_22793, class_2561.method_43471(quest.descriptionKey()),
                x, y, width, Ledger.INK_FAINT);
        y += 2;

        // Passing -1 marks the offer view: no carried count, only the amount needed.
        y = renderWanted(graphics, quest, x, y, width, -1);
        y = renderReward(graphics, quest, x, y, width);

        renderLocked(graphics, x, y + 3, width);
    }

    private void renderActive(class_332 graphics, QuestOverview.ActiveLine active, int x, int y, int width) {
        QuestOverview.QuestLine quest = active.quest();
        y = Ledger.heading(graphics, field_22793, Glyphs.CONSTRUCTION,
                class_2561.method_43471(KEY + "in_progress"), x, y, width);
        y = renderTitleAndTier(graphics, quest, x, y, width);

        y = renderWanted(graphics, quest, x, y, width, active.progress());

        // A required amount of zero or less counts as complete instead of dividing by zero. The
        // colour turns MOSS once the quest is ready.
        Ledger.bar(graphics, x, y, width, 5,
                quest.required() <= 0 ? 1.0 : (double) active.progress() / quest.required(),
                active.ready() ? Ledger.MOSS : Ledger.AMBER);
        y += 9;

        if (active.target().isPresent()) {
            QuestOverview.TargetHint target = active.target().get();
            y = Ledger.lineWithin(graphics, field_22793,
                    class_2561.method_43469(KEY + "target", target.x(), target.z(), target.distance()),
                    x, y, width, Ledger.INK_MUTED);
        }

        // The hint wraps but stops one line plus 4 pixels above the action row, the same limit
        // renderLocked uses.
        y = Ledger.wrappedWithin(graphics, field_22793, class_2561.method_43471(
                        active.ready() ? KEY + "ready_hint" : active.blockedKey()),
                x, y, width, actionRowY() - LINE - 4,
                active.ready() ? Ledger.MOSS : Ledger.WAX);

        renderReward(graphics, quest, x, y + 2, width);
    }

    /** Title on the left, tier on the right. */
    private int renderTitleAndTier(class_332 graphics, QuestOverview.QuestLine quest, int x, int y, int width) {
        class_2561 tier = class_2561.method_43469(KEY + "tier", class_2561.method_43471(quest.tierKey()));
        int tierWidth = field_22793.method_27525(tier);
        // The title is trimmed to the width left after the tier text and an 8-pixel gap, so the
        // two never collide.
        class_5481 title = Ledger.fit(field_22793, class_2561.method_43471(quest.titleKey()), width - tierWidth - 8);
        graphics.method_51430(field_22793, title, x, y, Ledger.INK, false);
        graphics.method_51439(field_22793, tier, x + width - tierWidth, y, Ledger.INK_FAINT, false);
        return y + LINE + 1;
    }

    /**
     * What is wanted and how much - item icons when the contract names them, a word
     * otherwise.
     *
     * @param carried how many the player currently has, or negative for no count
     */
    private int renderWanted(class_332 graphics, QuestOverview.QuestLine quest, int x, int y, int width, int carried) {
        // The objective key receives the required amount and the subject as its arguments.
        class_2561 objective = class_2561.method_43469(quest.objectiveKey(), quest.required(), quest.subject());
        y = Ledger.wrapped(graphics, field_22793, objective, x, y, width, Ledger.INK_MUTED);

        List<class_1799> wanted = quest.wanted();
        if (!wanted.isEmpty()) {
            int iconX = x;
            for (class_1799 stack : wanted) {
                // Icons that would cross the right edge are dropped rather than wrapped, and are
                // not registered for tooltips.
                if (iconX + ICON > x + width) {
                    break; // stop at the right edge
                }
                Ledger.icon(graphics, stack, iconX, y);
                iconSlots.add(new IconSlot(iconX, y, stack));
                iconX += ICON;
            }

            // A non-negative carried value shows carried of required. Negative values show only
            // the amount needed.
            class_2561 count = carried >= 0
                    ? class_2561.method_43469(KEY + "carried", carried, quest.required())
                    : class_2561.method_43469(KEY + "needed", quest.required());
            // The count follows the last icon by 4 pixels but is clamped so it ends at the right
            // edge. It turns MOSS only for a real count that meets the requirement.
            graphics.method_51439(field_22793, count, Math.min(iconX + 4,
                            x + width - field_22793.method_27525(count)), y + 4,
                    carried >= quest.required() && carried >= 0 ? Ledger.MOSS : Ledger.INK, false);
            y += ICON + 2;
            return y;
        }

        // Nothing to hold in hand: the count is the whole of what is asked.
        if (carried >= 0) {
            // Without item icons, a row appears only when a count is given. The offer view then
            // shows just the objective text.
            y = Ledger.row(graphics, field_22793, class_2561.method_43471(KEY + "progress"),
                    Ledger.INK_MUTED, class_2561.method_43470(carried + " / " + quest.required()),
                    carried >= quest.required() ? Ledger.MOSS : Ledger.INK, x, y, width);
        }
        return y;
    }

    private int renderReward(class_332 graphics, QuestOverview.QuestLine quest, int x, int y, int width) {
        class_2561 label = class_2561.method_43471(KEY + "reward");
        graphics.method_51439(field_22793, label, x, y + 4, Ledger.INK_MUTED, false);

        // Reward icons start 6 pixels past the label and step by ICON+4, leaving space for the
        // stack counts drawn at their corners.
        int iconX = x + field_22793.method_27525(label) + 6;
        for (class_1799 stack : quest.rewards()) {
            // The last 40 pixels stay free for the reputation reward drawn right-aligned below.
            if (iconX + ICON > x + width - 40) {
                break; // leave room for the standing figure
            }
            Ledger.icon(graphics, stack, iconX, y);
            iconSlots.add(new IconSlot(iconX, y, stack));
            // Stack size is printed only when above one, near the icon's lower right.
            if (stack.method_7947() > 1) {
                graphics.method_51433(field_22793, Integer.toString(stack.method_7947()),
                        iconX + ICON - 8, y + ICON - 10, Ledger.INK, false);
            }
            iconX += ICON + 4;
        }

        // The reputation reward only appears when positive.
        if (quest.reputationReward() > 0) {
            class_2561 standing = class_2561.method_43469(KEY + "reward_standing", quest.reputationReward());
            graphics.method_51439(field_22793, standing, x + width - field_22793.method_27525(standing),
                    y + 4, Ledger.MOSS, false);
        }
        return y + ICON + 2;
    }

    /** Quests still locked behind higher ranks, as far as the room above the action row allows. */
    private void renderLocked(class_332 graphics, int x, int y, int width) {
        if (overview.locked().isEmpty()) {
            return;
        }
        // Same lower bound as the active-quest hint. If even the header won't fit, for example y
        // 210 with maxY 219, the section is skipped.
        int maxY = actionRowY() - LINE - 4;
        if (y + LINE > maxY) {
            return;
        }
        y = Ledger.line(graphics, field_22793, class_2561.method_43471(KEY + "locked"), x, y, Ledger.INK_MUTED);
        for (QuestOverview.LockedLine line : overview.locked()) {
            // Each row is checked separately, so a long list is cut at the last line that fits.
            if (y + LINE > maxY) {
                break;
            }
            y = Ledger.row(graphics, field_22793, class_2561.method_43471(line.titleKey()),
                    Ledger.INK_FAINT,
                    class_2561.method_43469(KEY + "locked_at", class_2561.method_43471(line.rankKey())),
                    Ledger.INK_FAINT, x, y, width);
        }
    }

    private void renderNothingOnOffer(class_332 graphics, int x, int y, int width) {
        y = Ledger.heading(graphics, field_22793, Glyphs.PEOPLE,
                class_2561.method_43471(KEY + "on_offer"), x, y, width);
        y = Ledger.wrapped(graphics, field_22793, class_2561.method_43471(KEY + "nothing"),
                x, y, width, Ledger.INK_FAINT);
        renderLocked(graphics, x, y + 3, width);
    }

    @Override
    public void method_25432() {
        // Tells the server this villager's ledger was closed before the base teardown runs.
        ClientPlayNetworking.send(new QuestPayloads.CloseQuests(overview.villager()));
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game from pausing while the ledger is open.
        return false;
    }

    /**
     * Where an item icon sits, and the item behind it.
     */
    @Environment(EnvType.CLIENT)
    private record IconSlot(int x, int y, class_1799 stack) {
        boolean covers(int mouseX, int mouseY) {
            // The hover area is ICON-2 pixels square, so the 2-pixel gap after each icon triggers
            // no tooltip.
            return mouseX >= x && mouseX < x + ICON - 2 && mouseY >= y && mouseY < y + ICON - 2;
        }
    }
}
