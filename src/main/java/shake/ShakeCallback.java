package shake;

import app.prirafen.BasePaintActivity;

/**
 * A shake starts a new painting, as the new-painting button does.
 */
public final class ShakeCallback {
    public final BasePaintActivity activity;

    public ShakeCallback(BasePaintActivity activity) {
        this.activity = activity;
    }

    public void onShake() {
        activity.onToolbarNewPainting(null);
    }
}
