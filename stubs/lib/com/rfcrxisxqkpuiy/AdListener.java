// Stand-in for the LeadBolt SDK's AdListener: the callbacks of a display ad.
package com.rfcrxisxqkpuiy;

public interface AdListener {
    void onAdLoaded();

    void onAdClosed();

    void onAdClicked();

    void onAdCached();

    void onAdFailed();
}
