package mc.mental.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** The quest-and-standing ledger riding the save: {@link QuestStanding}s per resident and
 * player, a goodwill value, and the ledger's invariant that prunes `standings` to
 * {@value #MAX_STANDINGS}. */
public record QuestLog(List<QuestStanding> standings, int goodwill) {

    public static final QuestLog EMPTY = new QuestLog(List.of(), 0);

    public static final int MAX_STANDINGS = 512;

    /** Upper bound of goodwill. */
    public static final int MAX_GOODWILL = 20;

    /**
     * More than MAX_STANDINGS entries fails to decode rather than being pruned. Missing fields
     * default to empty and zero.
     */
    public static final Codec<QuestLog> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            QuestStanding.CODEC.sizeLimitedListOf(MAX_STANDINGS).optionalFieldOf("standings", List.of()).forGetter(QuestLog::standings),
            Codec.INT.optionalFieldOf("goodwill", 0).forGetter(QuestLog::goodwill)
    ).apply(instance, QuestLog::new));

    public QuestLog {
        standings = List.copyOf(standings);
        // Goodwill is clamped on every construction, decoding included, so out-of-range saved
        // values land in 0..MAX_GOODWILL.
        goodwill = Math.clamp(goodwill, 0, MAX_GOODWILL);
    }

    public Optional<QuestStanding> standing(final UUID resident, final UUID player) {
        return standings.stream().filter(standing -> standing.matches(resident, player)).findFirst();
    }

    public QuestStanding standingOrFresh(final UUID resident, final UUID player) {
        // The fresh standing is not stored; only with() adds it to the ledger.
        return standing(resident, player).orElseGet(() -> QuestStanding.fresh(resident, player));
    }

    /** Every resident's ledger with this player, highest reputation first. */
    public List<QuestStanding> standingsOf(final UUID player) {
        return standings.stream()
                .filter(standing -> standing.player().equals(player))
                .sorted(Comparator.comparingInt(QuestStanding::reputation).reversed())
                .toList();
    }

    /** The ledger with one standing written in - replacing its predecessor for the same resident and
     * player, dropping it entirely if it has come back {@link QuestStanding#isEmpty() blank}, and
     * pruning if that growth breaches {@value #MAX_STANDINGS}. */
    public QuestLog with(final QuestStanding standing) {
        List<QuestStanding> updated = new ArrayList<>(standings.size() + 1);
        boolean replaced = false;
        for (QuestStanding existing : standings) {
            // A match is replaced in place, so the pair keeps its position in the list.
            if (existing.matches(standing.resident(), standing.player())) {
                // A blank standing is not written back, which removes the pair.
                if (!standing.isEmpty()) {
                    updated.add(standing);
                }
                replaced = true;
            } else {
                updated.add(existing);
            }
        }

        if (!replaced && !standing.isEmpty()) {
            updated.add(standing);
        }

        // Pruning can only bite when a new pair has been appended.
        return new QuestLog(prune(updated), goodwill);
    }

    public QuestLog withGoodwill(final int updated) {
        int clamped = Math.clamp(updated, 0, MAX_GOODWILL);
        // Returns this when the clamped value is unchanged.
        return clamped == goodwill ? this : new QuestLog(standings, clamped);
    }

    /** A copy keeping only the standings of the given residents. */
    public QuestLog withOnlyResidents(final Set<UUID> residents) {
        List<QuestStanding> kept = standings.stream()
                .filter(standing -> residents.contains(standing.resident()))
                .toList();
        // Same size means nothing was filtered out, so this instance is returned.
        return kept.size() == standings.size() ? this : new QuestLog(kept, goodwill);
    }

    /** The ledger invariant: never more than {@value #MAX_STANDINGS}. Under pressure standings
     * with an active quest survive first, then by reputation, then by completed count; the
     * survivors keep their original order. */
    private static List<QuestStanding> prune(final List<QuestStanding> candidates) {
        if (candidates.size() <= MAX_STANDINGS) {
            return candidates;
        }

        // Original positions are recorded so the survivors can be put back in their old order
        // after ranking.
        Map<QuestStanding, Integer> order = new LinkedHashMap<>();
        for (int index = 0; index < candidates.size(); index++) {
            order.put(candidates.get(index), index);
        }

        List<QuestStanding> sorted = new ArrayList<>(candidates);
        // Ranking puts active quests first, then higher reputation, then more completions.
        // List.sort is stable, so full ties keep their original order and the earlier one survives
        // the cut.
        sorted.sort(Comparator.comparing(QuestStanding::active, Comparator.<Optional<ActiveQuest>>comparingInt(active -> active.isPresent() ? 1 : 0).reversed())
                .thenComparing(Comparator.comparingInt(QuestStanding::reputation).reversed())
                .thenComparing(Comparator.comparingInt(QuestStanding::completed).reversed()));
        List<QuestStanding> kept = new ArrayList<>(sorted.subList(0, MAX_STANDINGS));
        kept.sort(Comparator.comparingInt(order::get));
        return kept;
    }
}
