/*
 * Stand-in for StartApp's interstitial ads, an ad service that is not rebuilt here: a loaded ad.
 */
package com.startapp.android.publish;

public class Ad {
}
