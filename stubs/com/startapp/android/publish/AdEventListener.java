/*
 * Stand-in for StartApp's interstitial ads, an ad service that is not rebuilt here: told whether
 * an ad loaded.
 */
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
