// Stand-in for AppLovin's AppLovinSdkConfiguration: handed to the initialisation listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
