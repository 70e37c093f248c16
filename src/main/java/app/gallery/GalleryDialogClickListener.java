/*
 * Handles the buttons of the gallery's delete confirmation dialog: mode 0 only cancels the dialog,
 * and any other mode deletes the selected painting's file, removes it from the list, rebinds the
 * gallery adapter and refreshes the views.
 */
package app.gallery;

import android.content.DialogInterface;

import com.daltalor.studio.gallery.KaleidoGalleryActivity;

import data.Painting;

public final class GalleryDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final KaleidoGalleryActivity activity;

    public GalleryDialogClickListener(KaleidoGalleryActivity galleryActivity, int mode) {
        this.mode = mode;
        this.activity = galleryActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            default: {
                // Delete the selected painting and keep the selection in range
                KaleidoGalleryActivity galleryActivity = this.activity;
                // If the removed painting was the last one, the index steps back by one, and
                // deleting the only painting leaves it at -1. Example: deleting index 2 of 3
                // leaves size 2, so the index becomes 1.
                int index = galleryActivity.selectedIndex;
                galleryActivity.fileManager.deletePainting(((Painting) galleryActivity.paintings.get(index)).name);
                galleryActivity.paintings.remove(galleryActivity.selectedIndex);
                // Setting the adapter again makes the gallery redraw from the shortened list.
                galleryActivity.galleryView.setAdapter(galleryActivity.galleryAdapter);
                if (galleryActivity.selectedIndex >= galleryActivity.paintings.size()) {
                    galleryActivity.selectedIndex--;
                }
                galleryActivity.galleryView.setSelection(galleryActivity.selectedIndex);
                galleryActivity.refreshViews();
                dialogInterface.dismiss();
                return;
            }
            case 0: {
                dialogInterface.cancel();
                return;
            }
        }
    }
}
