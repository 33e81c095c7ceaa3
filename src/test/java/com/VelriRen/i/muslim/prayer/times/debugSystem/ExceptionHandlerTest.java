/*
 * Installs ExceptionHandler as the default handler and lets an exception escape a new thread. The
 * handler starts UncaughtExceptionHandlerActivity with the exception line and the stack trace as
 * extras, then kills the process. Pressing the positive button of that activity's dialog starts a
 * chooser wrapping an ACTION_SEND intent that carries the report. The previous default handler is
 * captured when the test instance is built and restored afterwards, because the setting applies to
 * the whole process.
 */
package com.VelriRen.i.muslim.prayer.times.debugSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void crashOpensReportScreenWhoseSendButtonMailsTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(app));
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join waits until the handler has finished on the crashing thread, so the started
        // activity is queued before it is read.
        crashing.join();

        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(UncaughtExceptionHandlerActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("java.lang.IllegalStateException: boom", report.getStringExtra("exception"));
        // The stack trace names this class because the throwing lambda is compiled into it.
        assertTrue(report.getStringExtra("error").contains("ExceptionHandlerTest"));
        // Under Robolectric the kill is only recorded by ShadowProcess, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Robolectric.buildActivity(UncaughtExceptionHandlerActivity.class, report).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail body is the package name, the exception line and the stack trace, joined by
        // newlines.
        assertEquals(app.getPackageName() + "\n" + report.getStringExtra("exception") + "\n"
                + report.getStringExtra("error"), mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
