/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: the answer to a connect request.
 */
package com.tapjoy;

public interface TapjoyConnectNotifier {
    void connectSuccess();

    void connectFail();
}
