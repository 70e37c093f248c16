package work.state;

/**
 * Declaration order fixes ordinal() values, so reordering changes any ordinal-based mapping.
 */
public enum WorkState {
    ENQUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    BLOCKED,
    CANCELLED;

    /**
     * @return {@code true} if the state is {@link #SUCCEEDED}, {@link #FAILED}, or {@link
     *     #CANCELLED}; {@code false} otherwise.
     */
    public final boolean isFinished() {
        return (this == SUCCEEDED || this == FAILED || this == CANCELLED);
    }
}
