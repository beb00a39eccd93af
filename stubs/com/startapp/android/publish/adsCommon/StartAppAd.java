// Stand-in for the StartApp ad SDK's ad calls: the ad network can't be had here. It shows no ad;
// each call only logs, under StartAppSDK.TAG, what the app told it.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public static void disableSplash() {
        Log.i(StartAppSDK.TAG, "disableSplash");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i(StartAppSDK.TAG, "showSplash " + config);
    }

    public static void disableAutoInterstitial() {
        Log.i(StartAppSDK.TAG, "disableAutoInterstitial");
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        Log.i(StartAppSDK.TAG, "setAutoInterstitialPreferences " + preferences);
    }

    public static void onBackPressed(Context context) {
        Log.i(StartAppSDK.TAG, "onBackPressed");
    }
}
