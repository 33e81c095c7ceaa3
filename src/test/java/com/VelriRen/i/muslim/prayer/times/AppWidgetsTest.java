/*
 * Checks two home-screen widgets against PrayerTimeCalculator, with OlderAlarmsTestSupport setting
 * the location and the clock to 13:30, which the setup comment places between dhuhr and asr so asr
 * is next. The all-times widget must show each time and color the next prayer yellow. The
 * next-prayer widget must show asr's title image and a wide countdown bitmap, both when created
 * and after MyWidgetService, started from the first scheduled alarm, updates it. The default time
 * zone is restored after each test.
 */
package com.VelriRen.i.muslim.prayer.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetsTest {
    /**
     * Saved before setUp, which may change the default zone; tearDown puts it back so later tests
     * keep the machine's zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OlderAlarmsTestSupport.cairo(app);
        // between Dhuhr and Asr in Cairo all the year round: Asr is next
        OlderAlarmsTestSupport.localTimeIs(13, 30);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    @Test
    public void allPrayerTimesShowsTodaysTimesWithTheNextOneInYellow() {
        // createWidget binds a new widget of the provider, and getViewFor returns the views it
        // last set.
        View v = widgets.getViewFor(widgets.createWidget(AppWidgetAllPrayerTimes.class, R.layout.app_widget_all_prayer_times));

        PrayerTimeCalculator ptc = new PrayerTimeCalculator();
        ptc.setTimeFormat(PrayerTimeCalculator.Time12);
        // Recomputes today's times for 30.0444, 31.2357 at +2 hours in 12-hour form, to compare
        // with the widget's text.
        ArrayList<String> today = ptc.getPrayerTimes(Calendar.getInstance(), 30.0444f, 31.2357f, 2f);
        // Index 4 of the calculator's list has no text view on the widget; it is marked 0 and
        // skipped.
        int[] ids = {R.id.txtFagr, R.id.txtSHROUQ, R.id.txtDohr, R.id.txtAsr, 0, R.id.txtMagreb, R.id.txtEsha};
        for (int i = 0; i < 7; i++)
            if (ids[i] != 0) assertEquals(today.get(i).substring(0, 5) + " ", text(v, ids[i]).getText().toString());

        // Both asr's time and its label must be yellow, while other prayers stay white.
        assertEquals(Color.YELLOW, text(v, R.id.txtAsr).getCurrentTextColor());
        assertEquals(Color.YELLOW, text(v, R.id.txtttAsr).getCurrentTextColor());
        assertEquals(Color.WHITE, text(v, R.id.txtDohr).getCurrentTextColor());
        assertEquals(Color.WHITE, text(v, R.id.txtttMagreb).getCurrentTextColor());
    }

    @Test
    public void nextPrayerShowsItsNameAndCountdownAndMyWidgetServiceKeepsItCurrent() {
        View v = widgets.getViewFor(widgets.createWidget(AppWidgetNextPrayer.class, R.layout.app_widget_next_prayer));
        assertNextIsAsr(v);

        // MyWidgetService updates the provider as a whole, which the shadow does not record: its
        // RemoteViews are caught on their way to the system.
        RemoteViews[] sent = new RemoteViews[1];
        // mService is replaced with a dynamic proxy for IAppWidgetService; every call returns
        // null, and only updateAppWidgetProvider for AppWidgetNextPrayer keeps its RemoteViews in
        // sent[0].
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(
                IAppWidgetService.class.getClassLoader(), new Class<?>[] {IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")
                            && ((ComponentName) args[0]).getClassName().equals(AppWidgetNextPrayer.class.getName()))
                        sent[0] = (RemoteViews) args[1];
                    return null;
                }));
        // The first scheduled alarm is taken as the widget tick, and its one-second repeat is
        // asserted.
        ScheduledAlarm tick = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        assertEquals("every second", 1000, tick.interval);
        // The alarm's saved intent starts the service, as the alarm would when it fires.
        Robolectric.buildService(MyWidgetService.class, shadowOf(tick.operation).getSavedIntent()).create().startCommand(0, 1);
        // The captured views are applied to a fresh frame so they can be checked like the widget's
        // own.
        assertNextIsAsr(sent[0].apply(app, new FrameLayout(app)));
    }

    private static void assertNextIsAsr(View v) {
        assertEquals(R.drawable.asr_ar, shadowOf(((ImageView) v.findViewById(R.id.imgAzanTitle)).getDrawable()).getCreatedFromResId());
        Bitmap countdown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imgRemaing)).getDrawable()).getBitmap();
        // Width greater than height is the only check on the drawn countdown; its text is not
        // compared.
        assertTrue("the countdown is drawn in the widget's font", countdown.getWidth() > countdown.getHeight());
    }
}
