/*
 * Keeps a compass heading up to date from the accelerometer and magnetic field sensors. setContext
 * must be called before setActive(true) can register this listener. Each event stores a copy of
 * its sensor's values. Once both copies exist, onSensorChanged derives the heading from a rotation
 * matrix. Turning it off unregisters the listener and drops both copies, so no new heading is
 * computed until both sensors report again.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 端末の向き (方位角、北が 0 度の時計回り 0〜359) を加速度センサーと地磁気センサーから求める。
 * LocationManagerHelper.motionSensorStart / motionSensorStop が instance を作って on / off する。
 */
public class MonSpotSensorHelper implements SensorEventListener {

    /**
     * Static, so it is shared by every instance.
     */
    private static Context context;
    public static MonSpotSensorHelper instance;

    /**
     * Last computed heading. Turning off does not reset it.
     */
    public int heading = 0;
    private boolean active = false;
    private float[] gravity;
    private float[] geomagnetic;

    public static void setContext(Context context) {
        MonSpotSensorHelper.context = context;
    }

    public void setActive(boolean active) {
        // A call with the current state does nothing, and so does any call made before a context
        // is set.
        if (this.active == active || context == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        // active changes only once a SensorManager is available, so a failed lookup leaves the
        // state as it was.
        this.active = active;
        if (active) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
            gravity = null;
            geomagnetic = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloned because the framework may reuse the event's values array.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        if (gravity == null || geomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false for unusable input, such as free fall, and heading then
        // keeps its old value.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians, from -π to π. Adding 360 before the modulo
            // maps negative angles into range: -90.4° rounds to -90, and +360 then %360 gives 270.
            heading = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
