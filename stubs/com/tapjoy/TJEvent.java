/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: an event (a placement of ad content). Sending it reports, on the main thread, that there is
 * no content to show.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJEvent {
    private final TJEventCallback callback;

    public TJEvent(Context context, String eventName, TJEventCallback callback) {
        this.callback = callback;
    }

    /**
     * The flag is ignored, so nothing is fetched ahead as Tapjoy's preload would.
     */
    public void enablePreload(boolean preload) {
    }

    public void send() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.sendEventCompleted(TJEvent.this, false);
            }
        });
    }
}
