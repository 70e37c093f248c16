/*
 * Reports the Pro edition by asking BitmapUtils.
 */
package com.daltalor.studio.build.edition;

import util.BitmapUtils;

public final class Edition {
    public static boolean isPro() {
        return BitmapUtils.isPro();
    }
}
