/*
 * Runs the unlock screen the way PlayerMain starts it, with the TapjoyConnect balance zeroed and
 * Robolectric's networks given type names. It checks prices and balance, ticking items, spending,
 * the saved unlock flags and network failures. It also checks that the offer wall pauses playback
 * and that cancelling shows the StartAppAd interstitial. Every click is followed by idling the
 * main looper so that posted results are delivered.
 */
package com.tapjoy.easyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.tapjoy.TapjoyConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.calvirex.android.basemp.MediaLibrary;
import ro.calvirex.android.basemp.PlaybackService;
import ro.calvirex.android.basemp.PlayerMain;
import ro.calvirex.android.basemp.R;

@RunWith(RobolectricTestRunner.class)
public class UnlockerActivityTest {
    private Context app;
    private SharedPreferences settings;
    /**
     * The mobile network, which one test disconnects.
     */
    private NetworkInfo mobile;

    @Before
    public void setUp() {
        MediaLibrary.setUp();
        app = RuntimeEnvironment.getApplication();
        settings = PlaybackService.getSettings(app);
        // The points service's balance outlives a test; a new user starts at 0.
        ReflectionHelpers.setStaticField(TapjoyConnect.class, "balance", 0);
        // A device's networks, with their type names, which Robolectric's lack: mobile data is on.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    /** PlayerMain's Unlock button opens the screen; it is made, and shows once started. */
    private static ActivityController<UnlockerActivity> create() {
        PlayerMain main = Robolectric.buildActivity(PlayerMain.class).setup().get();
        main.findViewById(R.id.unlock).performClick();
        // The screen is only created here, so a test can inspect it before onStart.
        return Robolectric.buildActivity(UnlockerActivity.class, shadowOf(main).getNextStartedActivity()).create();
    }

    private static UnlockerActivity open() {
        return create().start().resume().visible().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(UnlockerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(UnlockerActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void unlockSpendsTheTickedPricesSavesWhatWasBoughtAndCloses() {
        settings.edit().putString("earned_points", "30").commit();
        int adsShown = StartAppAd.getShownCount();
        ActivityController<UnlockerActivity> controller = create();
        UnlockerActivity screen = controller.get();
        // Prices before start: 100 to remove ads, 150 for tab order and 100 for shake settings.
        assertEquals("100 150 100", text(screen, R.id.remove_adds_price) + " " + text(screen, R.id.tab_order_price) + " " + text(screen, R.id.shake_settings_price));
        assertEquals("30", text(screen, R.id.points_have));
        controller.start().resume().visible();
        // Starting replaces the saved 30 with the service balance, which setUp zeroed.
        assertEquals("0", text(screen, R.id.points_have));

        click(screen, R.id.remove_adds_radio);
        click(screen, R.id.tab_order_radio);
        click(screen, R.id.shake_settings_radio);
        // All three ticked cost 100 + 150 + 100 = 350.
        assertEquals("350", text(screen, R.id.points_need));
        // A second click unticks shake settings, which leaves 250.
        click(screen, R.id.shake_settings_radio);
        assertEquals("250", text(screen, R.id.points_need));
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(300);
        // With 300 points the 250 purchase succeeds and leaves 50.
        click(screen, R.id.spend_points);

        assertTrue(screen.isFinishing());
        assertTrue(PlayerMain.adsRemoved);
        // A purchase that removes ads closes the screen without an interstitial.
        assertEquals(adsShown, StartAppAd.getShownCount());
        // Ads and tab order were bought; shake settings was not.
        assertEquals("1 1 0", settings.getString("adds_are_removed", "0") + " " + settings.getString("tab_is_open", "0") + " " + settings.getString("shake_is_open", "0"));

        // Cleared so that the reopened screen has to restore it from the saved flag.
        PlayerMain.adsRemoved = false;
        screen = open();
        idle();
        assertTrue(PlayerMain.adsRemoved);
        // The table visibility follows the saved flags "1 1 0": the first two tables are hidden
        // and the third stays.
        assertEquals(View.GONE, screen.findViewById(R.id.table1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.table2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.table3).getVisibility());
        assertEquals("50", text(screen, R.id.points_have));
        // The 50 points left over are both shown and saved as earned_points.
        assertEquals("50", settings.getString("earned_points", null));
    }

    @Test
    public void tooFewPointsShowTheSpendErrorAndEnableUnlockAgain() {
        UnlockerActivity screen = open();
        idle();
        click(screen, R.id.tab_order_radio);
        // Clicked without idling, so the disabled state during the request can be seen.
        screen.findViewById(R.id.spend_points).performClick();
        assertFalse(screen.findViewById(R.id.spend_points).isEnabled());
        idle();

        // A balance of 0 against a price of 150 fails; the toast starts with spend_error and may
        // carry more text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.spend_error)));
        assertTrue(screen.findViewById(R.id.spend_points).isEnabled());
        assertFalse(screen.isFinishing());
        // Nothing is unlocked when the spend fails.
        assertEquals("0", settings.getString("tab_is_open", "0"));
    }

    @Test
    public void offerWallPausesPlaybackAndRefreshesTheBalanceAndEarningsAreAnnounced() {
        MediaLibrary.addSong(app.getContentResolver(), "Music", "One", "Artist", "Album", 1);
        // Starts real playback so that the offer wall's pause can be seen on the service's player.
        PlaybackService.getInstance(app).next();
        MediaPlayer player = ReflectionHelpers.getField(PlaybackService.getInstance(app), "player");
        UnlockerActivity screen = open();
        idle();

        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(40);
        idle();
        // Points that arrive from the service are announced as just_earned, then the amount, then
        // points.
        assertEquals(screen.getString(R.string.just_earned) + " 40 " + screen.getString(R.string.points), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());
        screen.findViewById(R.id.offer_wall).performClick();
        // The button stays disabled until the main looper runs the offer wall's posted work.
        assertFalse(screen.findViewById(R.id.offer_wall).isEnabled());
        idle();

        assertTrue(screen.findViewById(R.id.offer_wall).isEnabled());
        assertFalse(player.isPlaying());
        assertEquals("40", text(screen, R.id.points_have));
    }

    @Test
    public void withoutANetworkBothButtonsOnlySaySo() {
        UnlockerActivity screen = open();
        idle();
        // Disconnected after the screen is open, so only the button clicks meet the missing
        // network.
        shadowOf(mobile).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        click(screen, R.id.remove_adds_radio);
        for (int button : new int[] { R.id.offer_wall, R.id.spend_points }) {
            ShadowToast.reset();
            click(screen, button);
            assertEquals(screen.getString(R.string.no_int_con), ShadowToast.getTextOfLatestToast());
            // Each click shows exactly one toast, the network message, and nothing else.
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(screen.findViewById(button).isEnabled());
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelClosesWithTheInterstitialUnlessAdsWereRemoved() {
        int adsShown = StartAppAd.getShownCount();
        UnlockerActivity screen = open();
        click(screen, R.id.cancel_points);
        assertTrue(screen.isFinishing());
        // When ads are not removed, cancel shows one interstitial.
        assertEquals(adsShown + 1, StartAppAd.getShownCount());

        settings.edit().putString("adds_are_removed", "1").commit();
        screen = open();
        click(screen, R.id.cancel_points);
        assertTrue(screen.isFinishing());
        // Once adds_are_removed is saved as "1", the count does not grow.
        assertEquals(adsShown + 1, StartAppAd.getShownCount());
    }
}
