/*
 * Callback that receives the list of HTTP tracker strings after a server sync.
 */
package com.alrano.android.listener;

import java.util.ArrayList;

public interface AppListener {
    public void onServerSync(ArrayList<String> httpTrackers);
}
