// Stand-in for the LeadBolt SDK's AdController: nothing loads; loadAd tells the listener onAdFailed,
// posted on the main looper as the network's answer would be; an audio ad has no listener and
// plays nothing.
package com.rfcrxisxqkpuiy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdController {
    private final AdListener listener;

    public AdController(Context context, String sectionId) {
        this(context, sectionId, null);
    }

    public AdController(Context context, String sectionId, AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(listener::onAdFailed);
    }

    public void loadAudioAd() {
    }
}
