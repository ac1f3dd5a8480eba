/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: the answer to a request for the offer wall.
 */
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
