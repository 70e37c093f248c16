/*
 * Runs one small UI step on the paint activity, chosen by code. The launch step polls until the
 * canvas view has a size before it acts, and the other steps each hide one toolbar view.
 */
package app.prirafen;

import android.view.View;

/**
 * 0 handles the launch intent once the canvas view has its size, 2 hides the top menu bar, 3
 * hides the tips icon.
 */
public final class ActivityTask implements Runnable {
    public final BasePaintActivity activity;
    public final int code;

    public ActivityTask(BasePaintActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                // Without a handler the retry below could not be reposted, so the task gives up.
                if (activity.uiHandler == null) {
                    return;
                }
                if (activity.paintView.getWidth() == 0 || activity.paintView.getHeight() == 0) {
                    // Before layout the view reports 0 by 0. The same task is reposted every 100
                    // ms until both sides are nonzero, so handleLaunchIntent never sees an unsized
                    // canvas.
                    activity.uiHandler.postDelayed(this, 100L);
                    return;
                }
                activity.handleLaunchIntent();
                return;
            case 2:
                activity.topMenuBar.setVisibility(View.GONE);
                return;
            case 3:
                activity.tipsIcon.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
