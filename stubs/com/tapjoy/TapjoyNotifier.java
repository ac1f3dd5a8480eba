/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: the answer to a request for the points balance.
 */
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
