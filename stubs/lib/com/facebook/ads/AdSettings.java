// Stand-in for Facebook Audience Network's AdSettings: no ads are served, so test devices change nothing.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
