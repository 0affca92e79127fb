/*
 * Tallies census figures with one pass over residents and one over landmarks; children and
 * unemployed adults are derived by subtraction rather than counted.
 */
package mc.mental.village;

import java.util.Collection;

import mc.mental.resident.ResidentRecord;

/** Census figures derived from a settlement's residents and landmarks. */
public record SettlementStats(
        int population,
        int adults,
        int children,
        int employed,
        int unemployedAdults,
        int beds,
        int jobSites,
        int bells
) {
    public static SettlementStats of(Collection<ResidentRecord> residents, Collection<LandmarkRecord> landmarks) {
        int adults = 0;
        int employed = 0;
        for (ResidentRecord resident : residents) {
            if (resident.isAdult()) adults++;
            if (resident.isEmployed()) employed++;
        }

        int beds = 0;
        int jobSites = 0;
        int bells = 0;
        for (LandmarkRecord landmark : landmarks) {
            // The switch covers all three landmark types, so each landmark adds to exactly one
            // counter.
            switch (landmark.type()) {
                case BED -> beds++;
                case JOB_SITE -> jobSites++;
                case BELL -> bells++;
            }
        }

        // Children is population minus adults, and unemployedAdults is adults minus employed: five
        // residents with three adults and two employed give two children and one unemployed adult.
        // Empty collections give all zeros.
        return new SettlementStats(
                residents.size(),
                adults,
                residents.size() - adults,
                employed,
                adults - employed,
                beds,
                jobSites,
                bells
        );
    }
}
