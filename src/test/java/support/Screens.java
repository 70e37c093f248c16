package support;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.daltalor.studio.paintorcore.prirafen.PaintView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens as the app does and draws on a PaintView with finger events.
 */
public final class Screens {
    /** Starts the activity with the launch action and runs its start-up tasks. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, String action) {
        // FileProvider caches its roots statically, but each test has its own files folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).setAction(action);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1000);
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type, String action) {
        return launch(type, action).get();
    }

    /** Runs the main looper's tasks due within the next millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger event at painting position x, y of a view showing the painting unscaled. */
    public static void touch(PaintView view, int action, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x + location[0], y + location[1], 0));
    }

    public static void stroke(PaintView view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }
}
