/*
 * Static fields shared across the screens; only showAds starts at a non-default value, true.
 */
package settings;

/**
 * State shared by the screens.
 */
public final class AppState {
    public static int columnCount;
    public static int columnWidth;
    public static boolean squareCells;
    public static boolean isKaleidoApp;
    public static boolean showAds = true;
}
