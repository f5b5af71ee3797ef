/*
 * Robolectric tests of MonstAppWidget: each creates one widget instance through the shadow
 * AppWidgetManager, clicks views in the views it gets back, and checks the activity started or the
 * broadcast sent. The second test forces the host to rebuild the views on every update, so the
 * click handlers must survive a refresh.
 */
package jp.co.oblato.monsterstrike.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import jp.co.oblato.monsterstrike.SplashActivity;
import jp.co.oblato.monsterstrike.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonstAppWidgetTest {

    @Test
    public void theWidgetOpensTheScheduleAndRefreshes() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget instantiates the provider and returns the new widget id; getViewFor then
        // gives the views the provider set for that id.
        int id = shadowOf(widgets).createWidget(MonstAppWidget.class, R.layout.d);
        View widget = shadowOf(widgets).getViewFor(id);

        widget.findViewById(R.id.l).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("schedule", opened.getStringExtra("deeplink_type"));

        widget.findViewById(R.id.m).performClick();
        // Idling lets the work queued by the click run before the sent broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the last broadcast sent, so any broadcast from creating the widget is ignored.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("monst_widget_refresh", refresh.getAction());
        assertEquals(MonstAppWidget.class.getName(), refresh.getComponent().getClassName());
        // Expects exactly one receiver in the app's own package to answer APPWIDGET_UPDATE.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0).size());
    }

    @Test
    public void theWidgetKeepsItsTapsWhenTheHostRebuildsItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // With recreation forced, each update replaces the views, so each getViewFor below returns
        // a fresh copy.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widgets).createWidget(MonstAppWidget.class, R.layout.d);

        shadowOf(widgets).getViewFor(id).findViewById(R.id.m).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the views up again after the refresh: the tap on l must still start SplashActivity
        // from the rebuilt views.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.l).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
