/*
 * Static switch for accelerometer input: setContext must run first, then enableSensor(true)
 * registers one shared listener at game rate and enableSensor(false) removes it, with enabled
 * tracking which state is in place.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.cocos2dx.lib.Cocos2dxBgfxView;

/**
 * Hands the accelerometer's readings to the engine while the sensor is enabled.
 */
public class MotionSensorHelper {
	private static Context mContext;
	private static boolean enabled = false;

	private static final SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Passes x, y, z and the event's nanosecond timestamp to the engine unchanged.
				Cocos2dxBgfxView.queueAccelerometer(event.values[0], event.values[1], event.values[2], event.timestamp);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static void setContext(Context context) {
		mContext = context;
	}

	public static void enableSensor(boolean enable) {
		// Without a context, or when already in the requested state, nothing happens, so repeated
		// calls never register the listener twice.
		if (mContext == null || enabled == enable) {
			return;
		}
		SensorManager manager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (enable) {
			Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor == null) {
				// With no accelerometer, enabled stays false, so a later call tries again.
				return;
			}
			manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			manager.unregisterListener(listener);
		}
		enabled = enable;
	}
}
