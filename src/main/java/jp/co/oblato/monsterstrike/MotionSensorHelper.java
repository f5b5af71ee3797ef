package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度センサーの on / off。
 */
public final class MotionSensorHelper {

    private static Context context;
    private static boolean enabled = false;

    private static final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void setContext(Context context) {
        MotionSensorHelper.context = context;
    }

    public static void enableSensor(boolean enable) {
        if (context == null || enabled == enable) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        enabled = enable;
        if (enable) {
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(listener);
        }
    }
}
