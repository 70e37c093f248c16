/*
 * Gallery screen that adds no members, so BaseGalleryActivity supplies all its behaviour.
 */
package com.daltalor.studio.gallery;

import app.gallery.BaseGalleryActivity;

public class KaleidoThumbnailActivity extends BaseGalleryActivity {
}
