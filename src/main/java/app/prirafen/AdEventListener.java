/*
 * Logs an info line when a banner ad loads; other ad callbacks keep AdListener's defaults.
 */
package app.prirafen;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class AdEventListener extends AdListener {
    @Override
    public void onAdLoaded() {
        Log.i("Prirafen Activity", "banner loaded");
    }
}
