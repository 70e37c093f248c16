/*
 * Represents an operation that is still running; its text form is IN_PROGRESS.
 */
package work.state;

import base.StateBase;

public final class InProgress extends StateBase {

    public InProgress() {
        super(3, 0);
    }

    @Override
    public final String toString() {
        return "IN_PROGRESS";
    }
}
