/*
 * Turns accelerometer readings into shake events: readings closer than 50 ms apart are skipped,
 * and each kept reading is compared with the last kept one to get a rate of change.
 */
package com.evdalio.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇: listens to the accelerometer from construction and reports a shake when the
 * acceleration changes faster than SPEED_THRESHOLD.
 */
public class SensorManagerHelper implements SensorEventListener {
    private static final int SPEED_THRESHOLD = 5000;
    private static final int UPDATE_INTERVAL_TIME = 50;
    private OnShakeListener onShakeListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // With no sensor service or no accelerometer, nothing is registered and the listener
            // is never called.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = SystemClock.elapsedRealtime();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Skipped readings leave the stored time and axes alone, so the next delta still spans at
        // least 50 ms.
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // The very first reading is measured against zeroed axes, so it only seeds the stored
        // values and never fires.
        boolean first = lastUpdateTime == 0;
        lastUpdateTime = currentUpdateTime;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Example: axis changes of 15, 20 and 0 have length 25; over 50 ms that is 25 / 50 * 10000
        // = 5000, which reaches the threshold, while over 100 ms it is 2500 and does not.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (!first && speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
