// Stand-in for the StartApp ad SDK's auto-interstitial settings: the ad network can't be had
// here, so this only carries the spacing that MainActivity sets, for StartAppAd's log.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

    private int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        secondsBetweenAds = seconds;
        return this;
    }

    @Override
    public String toString() {
        return "AutoInterstitialPreferences(secondsBetweenAds=" + secondsBetweenAds + ")";
    }
}
