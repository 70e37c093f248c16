package extras;

import android.app.Activity;

import app.ui.PrefaceActivity;

/**
 * Opens an extra gallery entry by handing its request code to the shared ad manager.
 */
public final class ExtraItemHandler {
    public void open(Activity activity, int requestCode) {
        PrefaceActivity.adManager.showAd(activity, requestCode);
    }
}
