/*
 * Stand-in for StartApp's interstitial ads, an ad service that is not rebuilt here. An ad loads
 * at once; showing one only counts it, as there is no ad to show.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    private static int shownCount;

    public StartAppAd(Context context) {
    }

    public static int getShownCount() {
        return shownCount;
    }

    /**
     * The listener is called before loadAd returns and is never told of a failure, unlike
     * StartApp, which loads over the network.
     */
    public void loadAd(AdEventListener listener) {
        listener.onReceiveAd(new Ad());
    }

    public boolean showAd() {
        shownCount++;
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
