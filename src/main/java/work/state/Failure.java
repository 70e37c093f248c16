/*
 * Represents a failed outcome together with its cause; toString shows the cause's message, so the
 * cause must not be null.
 */
package work.state;

import base.StateBase;

public final class Failure extends StateBase {

    public final Throwable cause;

    public Failure(Throwable cause) {
        super(3, 0);
        this.cause = cause;
    }

    @Override
    public final String toString() {
        return String.format("FAILURE (%s)", this.cause.getMessage());
    }
}
