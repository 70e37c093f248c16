/* Stand-in for Google's ads SDK banner view: loads nothing, shows an empty bar. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Destroys the banner. */
    public void destroy() {
        adListener = null;
    }
}
