/* Stand-in for the ads SDK's interstitial/offer manager: it records each request and shows nothing. */
package ads;

import android.app.Activity;

import java.util.ArrayList;

public final class AdManager {
    public final ArrayList<Integer> requestCodes = new ArrayList<>();
    public int interstitialCount;

    public void showInterstitial(Activity activity) {
        interstitialCount++;
    }

    public void showAd(Activity activity, int requestCode) {
        requestCodes.add(requestCode);
    }
}
