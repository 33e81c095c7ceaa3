// Stand-in for alrano's AppModuleListener: the callbacks of a module that AppTracker loads.
package com.alrano.android.listener;

public interface AppModuleListener {
    void onModuleLoaded();

    void onModuleFailed();

    void onModuleCached();

    void onModuleClosed();
}
