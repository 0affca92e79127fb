package mc.mental.task;

/**
 * Lifecycle states of a task.
 */
public enum TaskState {
    /**
     * Declaration order sets ordinal() and compareTo; reordering changes both.
     */
    AVAILABLE,
    RESERVED,
    IN_PROGRESS,
    BLOCKED,
    COMPLETED,
    CANCELLED
}
