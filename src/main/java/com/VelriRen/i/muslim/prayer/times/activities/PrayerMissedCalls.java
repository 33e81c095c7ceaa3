/*
 * Shows the calls missed within the last half hour, or closes at once when there are none.
 * onCreate installs the crash handler and layout, then calls getMissedCalls. That method queries
 * the system call log for missed-type entries, newest first, and copies name, number and time into
 * ContactInfo objects until it reaches one older than thirty minutes, then closes the cursor. A
 * non-empty result goes to ArrayAdabter_MissedCalls as an array; an empty one ends the activity
 * before the list is shown.
 */
package com.VelriRen.i.muslim.prayer.times.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.widget.ListView;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.VelriRen.i.muslim.prayer.times.adabters.ArrayAdabter_MissedCalls;
import com.VelriRen.i.muslim.prayer.times.debugSystem.ExceptionHandler;
import com.VelriRen.i.muslim.prayer.times.model.ContactInfo;

import java.util.ArrayList;
import java.util.Date;

public class PrayerMissedCalls extends Activity {

    PrayerNowApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PrayerNowApp) getApplication();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_prayer_missed_calls);
        ListView lst = (ListView) findViewById(R.id.list);

        // The call log is read synchronously on the main thread while the activity is being
        // created.
        ArrayList<ContactInfo> lstCalls = getMissedCalls(this);
        if (lstCalls.size() == 0) {
            finish();
        } else {
            ArrayAdabter_MissedCalls adabter = new ArrayAdabter_MissedCalls(this, lstCalls.toArray(new ContactInfo[lstCalls.size()]));
            lst.setAdapter(adabter);
        }

    }

    /**
     * Returns the qualifying calls in descending date order; a null cursor from the query yields
     * an empty list rather than an error.
     */
    private ArrayList<ContactInfo> getMissedCalls(Context context) {
        ArrayList<ContactInfo> lstCalls = new ArrayList<ContactInfo>();
        String[] projection = new String[]{
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE
        };

        // The missed-type constant is an int, so it is concatenated unquoted into the selection
        // and no selection arguments are needed.
        String where = android.provider.CallLog.Calls.TYPE + "=" + android.provider.CallLog.Calls.MISSED_TYPE;
        // Newest-first order is what lets the loop below stop at the first call older than the
        // cutoff, because every later row is older still.
        String SORT_ORDER = CallLog.Calls.DATE + " DESC";
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection,
                where,
                null,
                SORT_ORDER);

        if (c != null) {
            c.moveToFirst();
            Log.d("CALL", c.getCount() + "");
            try {
                int count = c.getCount();
                Date now = new Date();
                if (count > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        ContactInfo contact = new ContactInfo();
                        // Column indexes follow the projection order: 0 is the cached name, 1 the
                        // number, 2 the date in epoch milliseconds.
                        contact.Name = c.getString(0);
                        contact.phone = c.getString(1);
                        contact.date = c.getLong(2);//date

                        // only calls missed in the last 30 minutes
                        long period = 1000 * 60 * 30;
                        // Example: at 12:40 the 1,800,000 ms period puts the cutoff at 12:10, so a
                        // call at 12:15 is kept and one at 12:05 ends the loop.
                        if (contact.date < (now.getTime() - period))
                            break;
                        lstCalls.add(contact);
                        c.moveToNext();
                    }
                }
            } finally {
                // Runs even if reading a column throws, so the cursor is closed on every path.
                c.close();
            }
        }

        return lstCalls;

    }
}
