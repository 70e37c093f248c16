/*
 * Turns a content Uri into a Bitmap in two steps. openFileDescriptor opens the Uri read-only and
 * turns any failure into null. decodeBitmap then reads that descriptor, closes it, and shrinks the
 * image to fit a box while keeping its aspect ratio. isPro reports the edition as a constant.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class BitmapUtils {
    /** This is the free edition. */
    public static boolean isPro() {
        return false;
    }

    public static ParcelFileDescriptor openFileDescriptor(Context context, Uri uri) {
        try {
            return context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the image, scaled down to fit width x height when it is larger; null if it can't. */
    public static Bitmap decodeBitmap(ParcelFileDescriptor descriptor, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
        try {
            // The descriptor is closed even when decoding failed, so callers must not use it
            // again; a close error is ignored.
            descriptor.close();
        } catch (IOException e) {
        }
        // A width or height of zero or less means no limit, so the full-size image comes back.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Example: a 400x300 image into a 200x200 box gives min(0.5, 0.667) = 0.5, so it becomes
        // 200x150; a scale of 1 or more returns the image unscaled.
        float scale = Math.min(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
        if (scale >= 1.0f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps each side at least one pixel when the truncated product would be
        // zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
