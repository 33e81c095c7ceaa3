/*
 * Crash screen that shows the failure text passed in the launching intent. onCreate reads the
 * "exception" and "error" extras and reports the exception to Google Analytics as a fatal hit
 * through the application's tracker. It then shows a dialog that can only be left through its two
 * buttons. Send Report opens an email chooser holding the package name and both texts, and Cancel
 * just closes the screen.
 */
package com.VelriRen.i.muslim.prayer.times.debugSystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.VelriRen.i.muslim.prayer.times.PrayerNowApp;
import com.VelriRen.i.muslim.prayer.times.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UncaughtExceptionHandlerActivity extends Activity {
    PrayerNowApp app;
    private String exception;
    private String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("UN-Caught-EXCEPTION", "OnCreate");
        setContentView(R.layout.debug_msg);
        // this activity is shown after the app has crashed
        exception = getIntent().getStringExtra("exception");
        // Either extra may be missing, in which case it is null and the report text shows "null"
        // in its place.
        errorMsg = getIntent().getStringExtra("error");

        app = (PrayerNowApp) getApplication();
        // Getting the tracker needs the application object to be a PrayerNowApp, and the cast
        // fails otherwise.
        Tracker t = app.getTracker(PrayerNowApp.TrackerName.APP_TRACKER);

		/*
         * Build and send exception
		 * 
		 * 
		 * Description of exception (may be method name that crashed together with exception data) true indicates exception was fatal
		 */
        t.send(new HitBuilders.ExceptionBuilder().setDescription(exception).setFatal(true).build());

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(R.drawable.ic_launcher);
        adb.setTitle("Sorry...");
        adb.setMessage("It appears like our application has some error or exception. Please send the error report to our developers to consider this problem for better service.");

        adb.setPositiveButton("Send Report", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugreports@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "BUG Report");
                i.putExtra(Intent.EXTRA_TEXT, getPackageName() + "\n" + exception + "\n" + errorMsg);
                try {
                    startActivity(Intent.createChooser(i, "Send problem to Example Apps"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(UncaughtExceptionHandlerActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the chooser opened, so the activity closes after either
                // outcome.
                finish();
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });

        // Not cancelable, so the back key or a tap outside cannot dismiss it, and each button ends
        // in finish.
        adb.setCancelable(false);
        adb.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
