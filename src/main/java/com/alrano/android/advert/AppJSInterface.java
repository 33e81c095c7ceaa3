/*
 * Lets JavaScript in a web page close an ad: close() posts work to the Activity's UI thread, where
 * the controller's loading state is cleared before its close-click handler runs.
 */
package com.alrano.android.advert;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alrano.android.module.AppModuleController;

public class AppJSInterface {
    private Context activity;
    private AppModuleController controller;
    
    public AppJSInterface(Context _activity, AppModuleController _controller){
        activity = _activity;
        controller = _controller;
    }
    
    @JavascriptInterface
    public void close(){
        // Any exception from posting, such as a failed cast when the context is not an Activity,
        // is swallowed here.
        try {
            closeAd();
        } catch (Exception e) {}
    }
    
    @JavascriptInterface
    private void closeAd() throws Exception {
        ((Activity) activity).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        controller.setLoading(false);
                        controller.onCloseClick();
                    }
                }
        );
    }

}
