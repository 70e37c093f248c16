package app.prirafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import menu.PaintMenuAction;

/**
 * 0/1 dismiss after a failed load, 2 and 7 cancel, 3 opens the Pro edition's store page, 5 and 8
 * exit, 6 saves then exits, 9 quits when memory runs out, 10 starts a new canvas without saving,
 * 11 saves then starts a new canvas, 12 saves, 13 shares.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final BasePaintActivity activity;
    public final int code;

    public DialogClickListener(BasePaintActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 3:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName() + ".pro")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 5:
            case 8:
            case 9:
                activity.finish();
                return;
            case 6:
            case 11:
            case 12:
                PaintMenuAction action = new PaintMenuAction(activity);
                action.next = code;
                activity.saveWithTask(action);
                return;
            case 10:
                activity.refreshCanvas();
                return;
            case 13:
                activity.shareCurrentPainting();
                return;
            default:
                dialog.dismiss();
        }
    }
}
