/*
 * A single test checks that MotionSensorHelper forwards accelerometer events to the engine only
 * while it is enabled. Start.engine returns the engine calls made during the lambda as text, and
 * runGlThread lets queued engine calls show up in it.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MotionSensorTest {

    @After
    public void tearDown() {
        // Disables the sensor before quitting so no listener outlives the test.
        MotionSensorHelper.enableSensor(false);
        Start.quit();
    }

    @Test
    public void theAccelerometerReachesTheEngineWhileEnabled() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must exist before launch so the helper can find it when it is enabled.
        shadowOf(sensors).addSensor(accelerometer);
        Start.launch(null);

        MotionSensorHelper.enableSensor(true);
        String engine = Start.engine(() -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(1000L).setValues(new float[] {0.5f, -9.8f, 0f}).build());
            // Disabled before the second event, so that event must not reach the engine.
            MotionSensorHelper.enableSensor(false);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(2000L).setValues(new float[] {1f, 1f, 1f}).build());
            try {
                Start.runGlThread();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Only the first event appears: its three values and its timestamp of 1000.
        assertEquals("engine: Cocos2dxAccelerometer.onSensorChanged(0.5, -9.8, 0, 1000)\n", engine);
    }
}
