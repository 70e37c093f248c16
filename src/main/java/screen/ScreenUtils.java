package screen;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes: its width and the height of the ad bar.
 */
public final class ScreenUtils {
    public static ScreenUtils instance;

    public static void init(Context context) {
        getInstance(context);
    }

    public static ScreenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 90 dp on screens taller than 720 dp, else 50 dp, in pixels. */
    public int getAdHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = (int) (metrics.heightPixels / metrics.density) > 720 ? 90 : 50;
        return (int) (dp * metrics.density);
    }
}
