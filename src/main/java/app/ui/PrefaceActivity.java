package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.daltalor.studio.kaleidomagic.R;

import ads.AdManager;

/**
 * The home screen: its buttons call the subclass's click handlers named in the layout.
 */
public class PrefaceActivity extends Activity {
    public static AdManager adManager = new AdManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preface);
    }

    public void showAd(int requestCode) {
        adManager.showAd(this, requestCode);
    }
}
