/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: the answers to an event (a placement of ad content).
 */
package com.tapjoy;

public interface TJEventCallback {
    void sendEventCompleted(TJEvent event, boolean contentAvailable);

    void sendEventFail(TJEvent event, TJError error);

    void contentIsReady(TJEvent event, int contentIdentifier);

    void contentDidShow(TJEvent event);

    void contentDidDisappear(TJEvent event);

    void didRequestAction(TJEvent event, TJEventRequest request);
}
