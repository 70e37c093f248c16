package data;

import android.graphics.Bitmap;

/**
 * A saved painting: its file name without extension and its thumbnail.
 */
public final class Painting {
    public final String name;
    public Bitmap bitmap;

    public Painting(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }
}
