package menu;

import android.widget.Toast;

import app.prirafen.BasePaintActivity;
import storage.SaveTask;

/**
 * Ends the saving state when a save finishes, then exits (6) or starts a new canvas (11) when the
 * dialog asked for it.
 */
public final class PaintMenuAction implements SaveTask {
    public final BasePaintActivity activity;
    public int next;

    public PaintMenuAction(BasePaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(boolean success) {
        activity.isSaving = false;
        Toast.makeText(activity, success ? "Painting saved" : "Fail to save painting", Toast.LENGTH_SHORT).show();
        if (!success) {
            return;
        }
        if (next == 6) {
            activity.finish();
        } else if (next == 11) {
            activity.refreshCanvas();
        }
    }
}
