/*
 * Launches an activity under Robolectric, renders its window and saves a PNG. The activity class
 * and an optional intent action come from system properties. After setup, one second of
 * main-looper work runs so that posted start-up tasks finish. The decor view is then drawn into an
 * ARGB bitmap and written to start-<class>.png under start.dir (default target), and the file's
 * path is printed.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: launches an activity (-Dstart.activity, default the launcher) with an
 * optional action (-Dstart.action) under Robolectric and writes a PNG of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.daltalor.studio.preface.KaleidoPreface");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        String action = System.getProperty("start.action", "");
        // An empty action, which is also the default, leaves the intent without an action.
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.dir", "target"), "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window of " + name + " written to " + file.getAbsolutePath());
    }
}
