/*
 * Tests QuestOffers' offer logic on hand-built templates. In these cases eligible keeps input
 * order and filters by profession, rank and reputation, and locked lists the templates held back
 * by standing, sorted by the reputation they need. select makes a weighted draw from the context's
 * seed and avoids recently offered templates while another fits.
 */
package mc.mental.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.quest.QuestObjective.SettlementWork;
import mc.mental.quest.QuestOffers.Context;
import mc.mental.quest.QuestOffers.Offer;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class QuestOffersTest {
    private static final class_2960 FARMER = class_2960.method_60656("farmer");
    private static final class_2960 LIBRARIAN = class_2960.method_60656("librarian");
    /**
     * Weights 1 and 2 give a total of 3: a draw of 0 lands in RARE's share, 1 or 2 in COMMON's.
     */
    private static final Map.Entry<class_2960, QuestTemplate> RARE = entry("rare", Optional.empty(), Optional.empty(), 1);
    private static final Map.Entry<class_2960, QuestTemplate> COMMON = entry("common", Optional.empty(), Optional.empty(), 2);

    private static class_2960 id(String path) {
        return class_2960.method_60655("village-master", path);
    }

    private static Map.Entry<class_2960, QuestTemplate> entry(String path, Optional<QuestRank> tier,
            Optional<Integer> minReputation, int weight, class_2960... professions) {
        // Only id, tier, minimum reputation, weight and professions vary; an empty profession list
        // leaves a template open to every profession.
        return Map.entry(id(path), new QuestTemplate("title", "description", tier, minReputation, Optional.empty(),
                weight, List.of(professions), new SettlementWork(SettlementWork.Goal.POPULATION, Optional.empty(), 1),
                QuestReward.NONE, List.of(), Optional.empty()));
    }

    private static List<class_2960> ids(List<Offer> offers) {
        return offers.stream().map(Offer::id).toList();
    }

    private static class_2960 pick(long seed, List<class_2960> recent) {
        // Reputation 0, the farmer profession and the given seed and recent list; both templates
        // are open to farmers.
        return QuestOffers.select(new Context(0, FARMER, seed, recent), List.of(RARE, COMMON)).orElseThrow().id();
    }

    @Test
    void eligibleKeepsTheGivenOrderAndLockedSortsByRequiredReputation() {
        var late = entry("late", Optional.empty(), Optional.of(30), 10);                       // 30..100
        var open = entry("open", Optional.empty(), Optional.empty(), 10);                      // 0..100
        var friend = entry("friend", Optional.of(QuestRank.FRIEND), Optional.empty(), 10, FARMER); // 8..24
        var confidant = entry("confidant", Optional.of(QuestRank.CONFIDANT), Optional.empty(), 10, FARMER);
        var scholar = entry("scholar", Optional.of(QuestRank.CONFIDANT), Optional.empty(), 10, LIBRARIAN);
        var all = List.of(late, open, friend, confidant, scholar);
        // At reputation 10 a farmer can take open and friend (8..24); late needs 30 and confidant
        // a higher rank, so both are locked, and scholar is librarian-only, so it is in neither
        // list.
        Context farmer = new Context(10, FARMER, 0L, List.of());
        assertEquals(List.of(id("open"), id("friend")), ids(QuestOffers.eligible(farmer, all)));
        // Confidant comes first, so the reputation it needs is below late's 30.
        assertEquals(List.of(id("confidant"), id("late")), ids(QuestOffers.locked(farmer, all)));
        // A librarian at 10 has nothing eligible: friend is farmer-only and scholar needs
        // confidant rank.
        assertEquals(Optional.empty(),
                QuestOffers.select(new Context(10, LIBRARIAN, 0L, List.of()), List.of(friend, scholar)));
    }

    @Test
    void theSeedMakesAStableWeightedPick() {
        // new Random(1).nextInt(3) is 0, inside RARE's share; new Random(7).nextInt(3) is 1, inside COMMON's.
        assertEquals(id("rare"), pick(1L, List.of()));
        assertEquals(id("common"), pick(7L, List.of()));

        UUID resident = new UUID(3, 4);
        UUID player = new UUID(5, 6);
        // The seed changes when either of the last two arguments changes.
        long first = QuestOffers.nextSeed(resident, player, 0, 0);
        assertNotEquals(first, QuestOffers.nextSeed(resident, player, 1, 0));
        assertNotEquals(first, QuestOffers.nextSeed(resident, player, 0, 1));
    }

    @Test
    void recentTemplatesAreSkippedWhileAnotherFits() {
        // Seed 7 would draw COMMON, but COMMON is recent, so RARE is chosen; seed 1 with RARE
        // recent likewise gives COMMON.
        assertEquals(id("rare"), pick(7L, List.of(id("common"))));
        assertEquals(id("common"), pick(1L, List.of(id("rare"))));
        // All recent: the seeded pick over every eligible template, even the newest.
        assertEquals(id("rare"), pick(1L, List.of(id("rare"), id("common"))));
    }
}
