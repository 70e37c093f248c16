/* Stand-in for the ads SDK's banner base view: it records the request and shows no ad. */
package ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public class AdViewBase extends FrameLayout {
    public AdListener adListener;
    public AdLoadRequest lastRequest;

    public AdViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(AdLoadRequest request) {
        lastRequest = request;
    }
}
