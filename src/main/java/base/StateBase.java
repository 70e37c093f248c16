package base;

/**
 * Base of the work states; each state passes its kind and code.
 */
public abstract class StateBase {
    public final int kind;
    public final int code;

    protected StateBase(int kind, int code) {
        this.kind = kind;
        this.code = code;
    }
}
