/*
 * Detects an Amazon build from the device manufacturer, through DeviceCheck.
 */
package com.daltalor.market.store;

import android.content.Context;

import device.DeviceCheck;

public final class AmazonStore {
    public static boolean isAmazonBuild(Context context) {
        return DeviceCheck.isAmazonDevice(context);
    }
}
