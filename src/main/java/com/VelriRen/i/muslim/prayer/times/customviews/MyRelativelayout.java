/*
 * Root layout that catches key events so the back key hides the alarm view of whichever alarm
 * service inflated it. The constructor keeps the inflating context. dispatchKeyEvent checks
 * whether that context is a ServiceAlarm or a ServiceAlarmAfterAzan and calls its setInvisible.
 * Every key, back included, is still passed on to RelativeLayout afterwards.
 */
package com.VelriRen.i.muslim.prayer.times.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.VelriRen.i.muslim.prayer.times.services.ServiceAlarm;
import com.VelriRen.i.muslim.prayer.times.services.ServiceAlarmAfterAzan;

public class MyRelativelayout extends RelativeLayout {
    private String TAG = "MyRelativelayout";

    Context context;

    public MyRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent dispatchKeyEvent dispatchKeyEvent");
        // The volume keys are only logged, and returning the superclass result keeps their normal
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // back key hides the alarm view of the hosting service
            if (context instanceof ServiceAlarm) {
                ((ServiceAlarm) context).setInvisible();
            } else if (context instanceof ServiceAlarmAfterAzan) {
                ((ServiceAlarmAfterAzan) context).setInvisible();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.d(TAG, "> VOLUME UP ");

            return super.dispatchKeyEvent(event);

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {// volume down

            Log.d(TAG, "> VOLUME DOWN");

            return super.dispatchKeyEvent(event);

        }
        return super.dispatchKeyEvent(event);
    }

}
