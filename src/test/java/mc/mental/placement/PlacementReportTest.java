/*
 * Tests that PlacementReport orders issues by severity, derives a status and cuts the list to
 * MAX_ISSUES, using one note, two errors and one warning. Errors come first, then warnings, then
 * notes, and input order is kept within a severity. Any error makes the report INVALID and not
 * confirmable; warnings alone give NEEDS_PREPARATION, which can still be confirmed, and notes
 * alone give VALID.
 */
package mc.mental.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mc.mental.placement.PlacementReport.Status;

import org.junit.jupiter.api.Test;

class PlacementReportTest {
    private static final PlacementIssue INFO = PlacementIssue.info("a");
    private static final PlacementIssue ERROR = PlacementIssue.error("b");
    private static final PlacementIssue WARNING = PlacementIssue.warning("c");
    private static final PlacementIssue OTHER_ERROR = PlacementIssue.error("d");

    @Test
    void mostSevereFirstKeepingOrderWithinASeverity() {
        PlacementReport report = new PlacementReport(List.of(INFO, ERROR, WARNING, OTHER_ERROR));
        // ERROR comes before OTHER_ERROR only because it came first in the input.
        assertEquals(List.of(ERROR, OTHER_ERROR, WARNING, INFO), report.issues());
        assertEquals(Status.INVALID, report.status());
        assertFalse(report.canConfirm());
    }

    @Test
    void warningsNeedPreparationAndNotesAreValid() {
        PlacementReport warned = new PlacementReport(List.of(INFO, WARNING));
        assertEquals(Status.NEEDS_PREPARATION, warned.status());
        assertTrue(warned.canConfirm());
        assertEquals(Status.VALID, new PlacementReport(List.of(INFO)).status());
    }

    @Test
    void truncationKeepsTheErrors() {
        // Twenty notes, then one error at the end: 21 issues in all.
        List<PlacementIssue> issues = new ArrayList<>(Collections.nCopies(20, INFO));
        issues.add(ERROR);
        PlacementReport report = new PlacementReport(issues);
        assertEquals(PlacementReport.MAX_ISSUES, report.issues().size());
        // The error was last in the input but comes first after truncation, so sorting happens
        // before the list is cut.
        assertEquals(ERROR, report.issues().getFirst());
    }
}
