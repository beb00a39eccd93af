// Stand-in for the StartApp ad SDK's set-up calls: the ad network can't be had here. It shows no
// ad; each call only logs, under TAG, what the app told it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static final String TAG = "StartApp";

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i(TAG, "init appId=" + appId + " returnAds=" + returnAds);
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean consent) {
        Log.i(TAG, "setUserConsent " + consentType + "=" + consent + " at " + timestamp);
    }
}
