/*
 * Static checks on the screen configuration and build info; the market name follows the
 * manufacturer test.
 */
package device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public final class DeviceCheck {
    public static boolean isTablet(Context context) {
        // Keeps only the size bits. Large and xlarge screens count as tablets; small and normal do
        // not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAmazonDevice(Context context) {
        // The match ignores case, so "amazon" also counts.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getMarket(Context context) {
        return isAmazonDevice(context) ? "AMAZON_MARKET" : "GOOGLE_MARKET";
    }
}
