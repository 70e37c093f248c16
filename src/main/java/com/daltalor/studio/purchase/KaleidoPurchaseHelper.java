package com.daltalor.studio.purchase;

import panel.ColorPicker;

/**
 * The older screens' new-canvas picker: a bought canvas image would be pending, but nothing is
 * bought, so a new canvas takes the picked background colour.
 */
public final class KaleidoPurchaseHelper extends ColorPicker {
    public boolean hasPendingImage() {
        return false;
    }

    public int getBackgroundColor() {
        return getColor();
    }
}
