/* Stand-in for the ads SDK's banner base view: it records the request and shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    public AdListener adListener;
    public AdRequest lastRequest;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
