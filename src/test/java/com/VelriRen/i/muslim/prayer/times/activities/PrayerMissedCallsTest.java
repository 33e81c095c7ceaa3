package com.VelriRen.i.muslim.prayer.times.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.VelriRen.i.muslim.prayer.times.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrayerMissedCallsTest {

    /** The phone's call log: a table that answers the query as the real provider does. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static so call(), which inserts through a new provider instance, writes into the same
         * database the registered provider queries. setUp must run first, because onCreate
         * replaces it with an empty one each time.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database. Its columns are the values of the
            // CallLog.Calls constants used in call().
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (name TEXT, number TEXT, date INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The screen's projection, selection, arguments and sort order go straight to SQLite,
            // so its filtering and ordering are what the tests check.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI it was given, not one for the new row.
            db.insert("calls", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
    }

    private void call(String name, String number, long minutesAgo, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.NUMBER, number);
        // DATE is in milliseconds: 45 minutes ago is now minus 2,700,000.
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60 * 1000);
        v.put(CallLog.Calls.TYPE, type);
        new CallLogProvider().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Test
    public void listsOnlyCallsMissedInTheLastHalfHourNewestFirst() {
        // Old is outside half an hour and Answered is not missed, so only Sara (5 min) and Ahmed
        // (20 min) remain, with Sara listed first.
        call("Old", "100", 45, CallLog.Calls.MISSED_TYPE);
        call("Ahmed", "111", 20, CallLog.Calls.MISSED_TYPE);
        call("Answered", "222", 10, CallLog.Calls.INCOMING_TYPE);
        call("Sara", "333", 5, CallLog.Calls.MISSED_TYPE);

        PrayerMissedCalls screen = Robolectric.buildActivity(PrayerMissedCalls.class).setup().get();

        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sara", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals("333", ((TextView) first.findViewById(R.id.txtPhone)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Ahmed", ((TextView) second.findViewById(R.id.txtName)).getText().toString());
        // The time column shows digits, a colon and digits.
        assertTrue(((TextView) second.findViewById(R.id.txtTime)).getText().toString().matches("\\d+:\\d+"));
    }

    @Test
    public void closesAtOnceWhenNoCallWasMissedDuringPrayer() {
        call("Old", "100", 45, CallLog.Calls.MISSED_TYPE);
        call("Answered", "222", 10, CallLog.Calls.INCOMING_TYPE);

        // Both rows fail the filter, so the screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(PrayerMissedCalls.class).setup().get().isFinishing());
    }
}
