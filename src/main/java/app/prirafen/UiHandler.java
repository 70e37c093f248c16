package app.prirafen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs posted tasks on the main thread and hands each message to the activity.
 */
public final class UiHandler extends Handler {
    public final BasePaintActivity activity;

    public UiHandler(BasePaintActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.onHandlerMessage(message);
    }
}
