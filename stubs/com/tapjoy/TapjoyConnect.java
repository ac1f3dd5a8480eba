/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: the connection. It connects at once and holds one points balance for this device, which starts
 * at 0: only awardTapPoints, which a test calls, adds to it. A spend larger than the balance is
 * refused. The offer view opens and closes at once, as no offers can be shown. Answers come on
 * the main thread, as the service's answers come later than the request.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {
    private static final String CURRENCY = "points";
    private static TapjoyConnect instance;
    private static int balance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;
    private TapjoyViewNotifier viewNotifier;

    /**
     * appId, secretKey and flags are ignored and connectFail is never called, while Tapjoy checks
     * the keys with its server.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags, final TapjoyConnectNotifier notifier) {
        instance = new TapjoyConnect();
        instance.handler.post(new Runnable() {
            public void run() {
                notifier.connectSuccess();
            }
        });
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedPointsNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    /**
     * getUpdatePointsFailed is never called, though Tapjoy can fail this request when its server
     * cannot be reached.
     */
    public void getTapPoints(final TapjoyNotifier notifier) {
        handler.post(new Runnable() {
            public void run() {
                notifier.getUpdatePoints(CURRENCY, balance);
            }
        });
    }

    public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
        handler.post(new Runnable() {
            public void run() {
                if (amount > balance) {
                    notifier.getSpendPointsResponseFailed("not enough " + CURRENCY);
                } else {
                    balance -= amount;
                    notifier.getSpendPointsResponse(CURRENCY, balance);
                }
            }
        });
    }

    /** Points earned outside the app; only a test calls this. */
    public void awardTapPoints(final int amount) {
        handler.post(new Runnable() {
            public void run() {
                balance += amount;
                if (earnedPointsNotifier != null) {
                    earnedPointsNotifier.earnedTapPoints(amount);
                }
            }
        });
    }

    /**
     * getOffersResponseFailed is never called here.
     */
    public void showOffers(final TapjoyOffersNotifier notifier) {
        handler.post(new Runnable() {
            public void run() {
                if (viewNotifier != null) {
                    viewNotifier.viewWillOpen(0);
                    viewNotifier.viewDidOpen(0);
                }
                notifier.getOffersResponse();
                if (viewNotifier != null) {
                    viewNotifier.viewWillClose(0);
                    viewNotifier.viewDidClose(0);
                }
            }
        });
    }
}
