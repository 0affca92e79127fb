/*
 * Tests HouseholdPlanner.plan with two fixed residences: A with two beds and B with one, 20 blocks
 * apart. plan passes in the current households, the residents and the homes, together with a
 * supplier of new household ids made(1), made(2) and so on, and the time 500. The tests cover
 * adopting existing households, the precedence of a stored bed, and assignment to the nearest free
 * bed, with the overflow left homeless.
 */
package mc.mental.household;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;

import mc.mental.household.HouseholdPlanner.Plan;
import mc.mental.household.HouseholdPlanner.Residence;
import mc.mental.resident.ResidentRecord;

import net.minecraft.class_2338;
import net.minecraft.class_3341;

import org.junit.jupiter.api.Test;

class HouseholdPlannerTest {
    private static final UUID A = new UUID(0, 1);
    private static final UUID B = new UUID(0, 2);
    /** A (two beds, centre 2,62,2) lies 20 blocks west of B (one bed, centre 22,62,2). */
    private static final Residence HOUSE_A = new Residence(A, new class_3341(0, 60, 0, 4, 64, 4), 2);
    private static final Residence HOUSE_B = new Residence(B, new class_3341(20, 60, 0, 24, 64, 4), 1);
    /**
     * B is listed before A; the tie test shows that A still wins by its lower id.
     */
    private static final List<Residence> HOMES = List.of(HOUSE_B, HOUSE_A);
    private static final class_2338 NEAR_A = new class_2338(2, 62, 2);
    private static final class_2338 NEAR_B = new class_2338(22, 62, 2);

    private static UUID id(long n) {
        return new UUID(1, n);
    }

    private static UUID made(long n) {
        return new UUID(9, n);
    }

    private static ResidentRecord resident(long n, Optional<class_2338> bed, class_2338 pos) {
        return new ResidentRecord(id(n), ResidentRecord.NO_PROFESSION, 1, false, bed, Optional.empty(), pos, 0L);
    }

    private static Plan plan(List<HouseholdRecord> current, ResidentRecord... residents) {
        // New households get made(1), made(2) and so on, in the order the planner asks for them.
        Iterator<UUID> ids = Stream.iterate(1L, n -> n + 1).map(HouseholdPlannerTest::made).iterator();
        Supplier<UUID> next = ids::next;
        // 500 is the time stamped on households created during this plan.
        return HouseholdPlanner.plan(current, List.of(residents), HOMES, next, 500L);
    }

    @Test
    void adoptsLivingHouseholdsAndDissolvesThoseWithoutAHomeOfTheirOwn() {
        // kept lives in A with residents 1 and 9; resident 9 is not among those passed in.
        HouseholdRecord kept = new HouseholdRecord(new UUID(5, 1), Optional.of(A), List.of(id(1), id(9)), 100L,
                new FoodState(3, 1, 40));
        // sameHome claims A again, sameMember claims resident 1 again, and homeGone's home is no
        // residence; none of the three survives.
        HouseholdRecord sameHome = new HouseholdRecord(new UUID(5, 2), Optional.of(A), List.of(id(2)), 100L);
        HouseholdRecord sameMember = new HouseholdRecord(new UUID(5, 3), Optional.of(B), List.of(id(1)), 100L);
        HouseholdRecord homeGone = new HouseholdRecord(new UUID(5, 4), Optional.of(new UUID(0, 7)), List.of(id(3)), 100L);
        // All stand by B: resident 1 stays adopted in A; 2 takes B's only bed, 3 the room left in A.
        assertEquals(new Plan(List.of(kept.withMembers(List.of(id(1), id(3))),
                        new HouseholdRecord(made(1), Optional.of(B), List.of(id(2)), 500L)), List.of()),
                plan(List.of(kept, sameHome, sameMember, homeGone), resident(3, Optional.empty(), NEAR_B),
                        resident(2, Optional.empty(), NEAR_B), resident(1, Optional.empty(), NEAR_B)));
    }

    @Test
    void aStoredBedPlacesFirstWhileItsHouseHasRoom() {
        // Both sleep in B; resident 1 comes first by id and takes its only bed although it stands by A.
        assertEquals(new Plan(List.of(new HouseholdRecord(made(1), Optional.of(B), List.of(id(1)), 500L),
                        new HouseholdRecord(made(2), Optional.of(A), List.of(id(2)), 500L)), List.of()),
                plan(List.of(), resident(2, Optional.of(new class_2338(21, 61, 1)), NEAR_B),
                        resident(1, Optional.of(new class_2338(23, 63, 3)), NEAR_A)));
    }

    @Test
    void theRestGoToTheNearestFreeBedInIdOrderAndTheOverflowIsHomeless() {
        class_2338 midway = new class_2338(12, 62, 2); // as far from both centres: the lower building id wins
        // Resident 1 at midway is 10 blocks from both centres and takes A; 2 fills B's only bed, 3
        // takes A's second bed, and 4 finds no bed.
        assertEquals(new Plan(List.of(new HouseholdRecord(made(1), Optional.of(A), List.of(id(1), id(3)), 500L),
                        new HouseholdRecord(made(2), Optional.of(B), List.of(id(2)), 500L)), List.of(id(4))),
                plan(List.of(), resident(4, Optional.empty(), NEAR_B), resident(3, Optional.empty(), NEAR_B),
                        resident(2, Optional.empty(), NEAR_B), resident(1, Optional.empty(), midway)));
    }
}
