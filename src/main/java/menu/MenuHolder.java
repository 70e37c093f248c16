package menu;

/**
 * Holder of the paint screen's pop-up menu; the screens keep none at present.
 */
public final class MenuHolder {
}
