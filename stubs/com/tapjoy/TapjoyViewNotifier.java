/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: told as the offer view opens and closes.
 */
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewDidOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidClose(int viewType);
}
