package com.VelriRen.i.muslim.prayer.times.debugSystem;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Installed as the default uncaught-exception handler: opens UncaughtExceptionHandlerActivity with
 * the exception ("exception") and its stack trace ("error"), then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public ExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        String stackTrace = Log.getStackTraceString(exception);
        Log.e("ExceptionHandler", stackTrace);
        Intent intent = new Intent(context, UncaughtExceptionHandlerActivity.class);
        intent.putExtra("exception", exception.toString());
        intent.putExtra("error", stackTrace);
        // The context may be a service or a receiver, so the screen gets a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
