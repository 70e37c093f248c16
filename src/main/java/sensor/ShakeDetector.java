package sensor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import shake.ShakeCallback;

/**
 * The accelerometer, its listener and what a shake does.
 */
public final class ShakeDetector {
    public SensorManager sensorManager;
    public Sensor sensor;
    public long lastShakeTime;
    public ShakeListener listener;
    public ShakeCallback callback;
}
