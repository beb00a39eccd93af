// Stand-in for the StartApp ad SDK's splash settings: the ad network can't be had here, so this
// only carries the theme that MainActivity picks, for StartAppAd's log.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { OCEAN }

    private Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    @Override
    public String toString() {
        return "SplashConfig(theme=" + theme + ")";
    }
}
