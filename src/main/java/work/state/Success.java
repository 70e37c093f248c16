/*
 * Represents an operation that finished successfully, printed as SUCCESS.
 */
package work.state;

import base.StateBase;

public final class Success extends StateBase {

    public Success() {
        super(3, 0);
    }

    @Override
    public final String toString() {
        return "SUCCESS";
    }
}
