/*
 * Turns accelerometer readings into shake events. On a shake it records the time in the detector's
 * lastShakeTime and calls the detector's callback.
 */
package sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A shake is an acceleration over 2.5 g; shakes less than a second apart count once.
 */
public final class ShakeListener implements SensorEventListener {
    public static final float SHAKE_G = 2.5f;
    public static final long SHAKE_GAP_MS = 1000;
    public final ShakeDetector detector;

    public ShakeListener(ShakeDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the acceleration magnitude in units of standard gravity. A device at rest reads
        // about 1, and a reading of (20, 10, 0) m/s² gives 22.36 / 9.81 ≈ 2.28, which is below the
        // threshold.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (g > SHAKE_G && now - detector.lastShakeTime > SHAKE_GAP_MS) {
            detector.lastShakeTime = now;
            detector.callback.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
