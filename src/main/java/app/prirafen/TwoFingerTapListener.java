package app.prirafen;

/**
 * A quick tap with a second finger undoes the last stroke.
 */
public final class TwoFingerTapListener {
    public final BasePaintActivity activity;

    public TwoFingerTapListener(BasePaintActivity activity) {
        this.activity = activity;
    }

    public void onTwoFingerTap() {
        activity.onToolbarUndoStroke(null);
    }
}
