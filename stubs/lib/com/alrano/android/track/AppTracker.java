// Stand-in for alrano's AppTracker: a session loads no module; the listener hears onModuleFailed,
// posted on the main looper as the network's answer would be.
package com.alrano.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alrano.android.listener.AppModuleListener;

public class AppTracker {
    public static void startSession(Context context, String apiKey, AppModuleListener listener) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(listener::onModuleFailed);
    }
}
