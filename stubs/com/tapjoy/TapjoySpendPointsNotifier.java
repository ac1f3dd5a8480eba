/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: the answer to a spend request.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
