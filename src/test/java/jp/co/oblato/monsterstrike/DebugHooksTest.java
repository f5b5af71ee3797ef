/*
 * Checks that MSAndroidTest.setTitle writes a title into the debug screen once a context is set,
 * in black, with a top padding of 1.5% of the display height.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugHooksTest {

    @After
    public void tearDown() {
        // setContext is called statically, so the context is reset after each test to keep it from
        // leaking into the next.
        MSAndroidTest.setContext(null);
    }

    @Test
    public void theEngineTitlesTheDebugScreen() {
        MSAndroidTest.setContext(null);
        MSAndroidTest.setTitle("before any context");
        // With no context, setTitle leaves titleText unset.
        assertNull(MSAndroidTest.titleText);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.debugscreen);
        MSAndroidTest.setContext(activity);
        MSAndroidTest.setWindowSize();
        MSAndroidTest.setTitle("Memory");

        TextView title = activity.findViewById(R.id.TitleText);
        assertEquals("Memory", title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The padding is the height fraction cast down to int, e.g. an 800-pixel display gives 12.
        assertEquals((int) (height * 0.015), title.getPaddingTop());
    }
}
