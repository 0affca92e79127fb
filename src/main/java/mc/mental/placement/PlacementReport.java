/*
 * Holds a placement's issues, sorted and capped in the constructor, and derives a three-way status
 * from the severities present. canConfirm accepts any report without an ERROR, so warnings still
 * allow confirmation.
 */
package mc.mental.placement;

import io.netty.buffer.ByteBuf;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Validation result for a proposed placement, most severe issues first. */
public record PlacementReport(List<PlacementIssue> issues) {
    public static final int MAX_ISSUES = 16;

    /**
     * Decoding also goes through the constructor, so a received list is re-sorted and capped as
     * well.
     */
    public static final class_9139<ByteBuf, PlacementReport> STREAM_CODEC = PlacementIssue.STREAM_CODEC
            .method_56433(class_9135.method_58000(MAX_ISSUES))
            .method_56432(PlacementReport::new, PlacementReport::issues);

    public enum Status {
        VALID,
        NEEDS_PREPARATION,
        INVALID;
    }

    /**
     * The reversed severity sort puts ERROR first, then WARNING, then INFO, before keeping at most
     * 16. An error is dropped only when more than 16 errors exist. The sort is stable, so issues
     * of equal severity keep their insertion order.
     */
    public PlacementReport {
        issues = issues.stream()
                .sorted(Comparator.comparing(PlacementIssue::severity).reversed())
                .limit(MAX_ISSUES)
                .toList();
    }

    /**
     * ERROR outranks WARNING. A report with both is INVALID, and an empty report is VALID.
     */
    public Status status() {
        if (issues.stream().anyMatch(issue -> issue.severity() == PlacementIssue.Severity.ERROR)) return Status.INVALID;
        return issues.stream().anyMatch(issue -> issue.severity() == PlacementIssue.Severity.WARNING)
                ? Status.NEEDS_PREPARATION : Status.VALID;
    }

    public boolean canConfirm() {
        return status() != Status.INVALID;
    }
}
