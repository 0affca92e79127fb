/*
 * Exercises SettlementRegistry's rules for settlements that still claim: a name is unique after
 * trimming, collapsing spaces and ignoring case; territories in one dimension may not overlap,
 * touching rims included; a resident belongs to at most one settlement; and status changes follow
 * a fixed graph. Settlements are founded through a helper that builds a FoundingRequest at y 64, z
 * 0 with the shared Rules. Abandoning a settlement frees its name, land and residents for others,
 * which each test checks at its end.
 */
package mc.mental.settlement;

import static mc.mental.settlement.SettlementStatus.ABANDONED;
import static mc.mental.settlement.SettlementStatus.ADMINISTRATION_LOST;
import static mc.mental.settlement.SettlementStatus.ESTABLISHED;
import static mc.mental.settlement.SettlementStatus.FOUNDING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.SettlementError.Kind;

import net.minecraft.class_2338;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class SettlementRegistryTest {
    private static final class_2960 OVERWORLD = class_2960.method_60656("overworld");
    private static final class_2960 NETHER = class_2960.method_60656("the_nether");
    private static final SettlementRegistry.Rules RULES = new SettlementRegistry.Rules(8, 200);

    private final SettlementRegistry registry = new SettlementRegistry();

    /**
     * Only x places a settlement, since y and z are fixed; ids come from UUID.randomUUID, so no
     * test depends on an id's value.
     */
    private static SettlementResult<Settlement> found(SettlementRegistry registry, String name, class_2960 dimension,
            int x, int radius) {
        return registry.found(new SettlementRegistry.FoundingRequest(name, Optional.empty(), dimension,
                new class_2338(x, 64, 0), radius, 0L), RULES, UUID::randomUUID);
    }

    private Settlement founded(String name, class_2960 dimension, int x, int radius) {
        // orElseThrow turns a failed founding into an immediate test failure.
        return found(registry, name, dimension, x, radius).successValue().orElseThrow();
    }

    @Test
    void namesOfClaimingSettlementsAreUniqueRegardlessOfCaseAndSpacing() {
        Settlement oak = founded("  Oak   Ton ", OVERWORLD, 0, 20);
        // The stored name is trimmed and each inner run of spaces becomes one space.
        assertEquals("Oak Ton", oak.name());
        // Another dimension, so only the name can be the reason.
        assertEquals(Optional.of(SettlementError.of(Kind.NAME_TAKEN, "OAK TON")),
                found(registry, "OAK TON", NETHER, 0, 20).failureError());
        // Elm sits at x 500, far from Oak Ton, so only the name can block the rename below.
        Settlement elm = founded("Elm", OVERWORLD, 500, 20);
        // The error carries the requested text as typed, not the stored name.
        assertEquals(Optional.of(SettlementError.of(Kind.NAME_TAKEN, "oak ton")),
                registry.rename(elm.id(), "oak ton").failureError());
        // A settlement may rename itself to a case variant of its own name, so the uniqueness
        // check leaves the settlement itself out.
        assertTrue(registry.rename(oak.id(), "OAK TON").isSuccess());

        // Once Oak Ton is abandoned, its name no longer blocks a new founding.
        registry.transition(oak.id(), ABANDONED);
        assertTrue(found(registry, "oak ton", NETHER, 0, 20).isSuccess());
    }

    @Test
    void territoriesOfClaimingSettlementsAreDisjointPerDimension() {
        Settlement a = founded("A", OVERWORLD, 0, 50);
        Settlement b = founded("B", OVERWORLD, 100, 49); // 100 apart, reach 99
        // Touching rims count as overlap.
        assertEquals(Optional.of(SettlementError.of(Kind.TERRITORY_OVERLAP, "A")),
                found(registry, "C", OVERWORLD, -60, 10).failureError());
        // Radius 50 would give B and A a combined reach of 100, equal to their distance, so the
        // rims would touch; growth is refused and B keeps radius 49.
        assertFalse(registry.growTerritory(b.id(), 50, RULES));
        assertEquals(49, b.territory().primary().radius());
        // The same disc succeeds in the nether, because overlap is only checked within a
        // dimension.
        assertTrue(found(registry, "C", NETHER, 0, 50).isSuccess());

        registry.transition(a.id(), ABANDONED);
        // An abandoned settlement drops out of findAt and no longer stops B from growing.
        assertEquals(Optional.empty(), registry.findAt(OVERWORLD, 0, 0));
        assertTrue(registry.growTerritory(b.id(), 50, RULES));
    }

    private static ResidentRecord villager(UUID id) {
        return new ResidentRecord(id, ResidentRecord.NO_PROFESSION, 1, false, Optional.empty(), Optional.empty(),
                new class_2338(0, 64, 0), 0L);
    }

    @Test
    void aCitizenBelongsToAtMostOneClaimingSettlement() {
        Settlement a = founded("A", OVERWORLD, 0, 20);
        Settlement b = founded("B", OVERWORLD, 100, 20);
        // A fixed id lets the same record be offered to both settlements.
        UUID id = new UUID(7, 1);
        ResidentRecord villager = villager(id);
        assertTrue(registry.upsertResident(a.id(), villager));
        // B refuses a record that A already holds, and does not store it.
        assertFalse(registry.upsertResident(b.id(), villager));
        assertFalse(b.residents().containsKey(id));
        assertEquals(Optional.of(a), registry.settlementOfResident(id));

        // Abandoning releases its citizens and takes no new ones.
        registry.transition(a.id(), ABANDONED);
        // An abandoned settlement rejects new residents, while the citizen it released can join B.
        assertFalse(registry.upsertResident(a.id(), villager(new UUID(7, 2))));
        assertTrue(registry.upsertResident(b.id(), villager));
        assertEquals(Optional.of(b), registry.settlementOfResident(id));
    }

    @Test
    void onlyTheAllowedStatusTransitionsHappen() {
        // ABANDONED has no way out, and no state may move to itself; ESTABLISHED to ESTABLISHED,
        // for example, must fail.
        Map<SettlementStatus, Set<SettlementStatus>> allowed = Map.of(
                FOUNDING, Set.of(ESTABLISHED, ABANDONED),
                ESTABLISHED, Set.of(ADMINISTRATION_LOST, ABANDONED),
                ADMINISTRATION_LOST, Set.of(ESTABLISHED, ABANDONED),
                ABANDONED, Set.of());
        // Transitions that take a freshly founded settlement, which starts in FOUNDING, to each
        // starting state; ADMINISTRATION_LOST is reached through ESTABLISHED.
        Map<SettlementStatus, List<SettlementStatus>> pathTo = Map.of(
                FOUNDING, List.of(),
                ESTABLISHED, List.of(ESTABLISHED),
                ADMINISTRATION_LOST, List.of(ESTABLISHED, ADMINISTRATION_LOST),
                ABANDONED, List.of(ABANDONED));
        for (SettlementStatus from : SettlementStatus.values()) {
            for (SettlementStatus to : SettlementStatus.values()) {
                // A fresh registry for each pair lets settlement A be founded again at x 0 with no
                // name or territory clash.
                SettlementRegistry fresh = new SettlementRegistry();
                Settlement settlement = found(fresh, "A", OVERWORLD, 0, 20).successValue().orElseThrow();
                pathTo.get(from).forEach(step -> assertTrue(fresh.transition(settlement.id(), step).isSuccess()));
                SettlementResult<Settlement> result = fresh.transition(settlement.id(), to);
                if (allowed.get(from).contains(to)) {
                    assertTrue(result.isSuccess(), from + " -> " + to);
                    assertEquals(to, settlement.status());
                } else {
                    // A refused move reports ILLEGAL_TRANSITION with both states' method_15434
                    // values and leaves the status as it was.
                    assertEquals(Optional.of(SettlementError.of(Kind.ILLEGAL_TRANSITION,
                            from.method_15434(), to.method_15434())), result.failureError(), from + " -> " + to);
                    assertEquals(from, settlement.status());
                }
            }
        }
    }
}
