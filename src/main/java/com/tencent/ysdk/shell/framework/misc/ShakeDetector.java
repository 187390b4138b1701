/*
 * Detects shakes from accelerometer readings, calls a listener and vibrates the device for 500 ms
 * each time. The constructor registers at once, so setListener should come before readings arrive.
 * onSensorChanged keeps at most one sample per 50 ms and compares it with the previous one stored
 * in lastX/Y/Z and lastTime. It fires when the change magnitude per millisecond reaches 0.5.
 */
package com.tencent.ysdk.shell.framework.misc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Starts at 0, so the first interval spans the whole epoch, which makes that reading's speed
     * negligible; it just seeds lastX/Y/Z.
     */
    private long lastTime;
    private OnShakeListener listener;
    private Vibrator vibrator;

    public ShakeDetector(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        register();
    }

    public void register() {
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The listener is registered only if the device has an accelerometer.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // When the service or the accelerometer is missing, nothing is registered and
        // onSensorChanged is never called.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        long currentTime = System.currentTimeMillis();
        long timeInterval = (currentTime - lastTime);

        // 每50毫秒检测一次
        if (timeInterval < 50) {
            return;
        }

        // Updated only for samples that pass the throttle, so each interval is measured between
        // processed samples.
        lastTime = currentTime;

        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;


        // Deltas of (3, 4, 0) over 50 ms give 5 / 50 = 0.1, which is below the threshold.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval;

        // Equivalent to speed >= 0.5, e.g. a change of 25 within 50 ms triggers a shake.
        if (speed * 10000 >= 5000) {

            // 摇一摇处理事件
            listener.onShake();
            // Any exception from vibrate is dropped, so it does not escape the sensor callback
            // after the listener has run.
            try {
                //震动一下，通知用户
                vibrator.vibrate(500);
            } catch (Exception e) {
            }


        }
    }
}
