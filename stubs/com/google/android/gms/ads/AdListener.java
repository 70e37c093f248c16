/* Stand-in for Google's ads SDK AdListener (the SDK is not served by any registry). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
