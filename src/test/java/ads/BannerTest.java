/*
 * Checks under Robolectric that the Master paint screen and the thumbnail gallery both send a
 * banner ad request, and that the paint screen's ad bar height is derived from the ad height that
 * ScreenUtils reports.
 */
package ads;

import static org.junit.Assert.*;

import com.daltalor.studio.gallery.KaleidoThumbnailActivity;
import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;
import com.google.android.gms.ads.BaseAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import screen.ScreenUtils;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void paintAndGalleryBannersLoadAndTheAdBarFitsTheAd() {
        KaleidoMasterPrirafen a = Screens.start(KaleidoMasterPrirafen.class, "Master Mode");
        assertNotNull(a.adView.lastRequest);
        // The bar must be exactly 12 pixels taller than the ad, so changing that padding breaks
        // this check.
        assertEquals(ScreenUtils.instance.getAdHeight(a) + 12, a.findViewById(R.id.ad_bar).getLayoutParams().height);
        KaleidoThumbnailActivity g = Robolectric.setupActivity(KaleidoThumbnailActivity.class);
        assertNotNull(((BaseAdView) g.findViewById(R.id.ad)).lastRequest);
    }
}
