/*
 * Exercises AudioProcessor end to end and the three DS client adapters directly. It reads the
 * device state back through the platform clients' own getters.
 */
package com.zalsalin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** Reads and sets the device's DS 1.3 service. */
    private final android.dolby.DsClient device = new android.dolby.DsClient();

    private int param(String key) {
        // Parameters come back as arrays, and only the first value is compared.
        return device.getDsApParam(key)[0];
    }

    @Test
    public void getInstanceTurnsDsOnAndAppliesTheModesProfileAndSettingsUntilReleased() {
        // Starting with DS off shows that getInstance itself switches it on.
        device.setDsOn(false);
        android.dolby.DsClientSettings settings = new android.dolby.DsClientSettings();
        AudioProcessor processor = AudioProcessor.getInstance(context, AudioProcessor.AudioMode.MUSIC, new AudioSettings(settings));

        assertTrue(device.getDsOn());
        // MUSIC selects profile 2, and the settings object is stored under that profile unchanged.
        assertEquals(2, device.getSelectedProfile());
        assertSame(settings, device.getProfileSettings(2));
        assertEquals("7 0 144", param("dea") + " " + param("dhsb") + " " + param("vmb"));
        try {
            // A second processor while one is still live throws IllegalStateException.
            AudioProcessor.getInstance(context, AudioProcessor.AudioMode.GAME, null);
            fail();
        } catch (IllegalStateException expected) {
        }

        processor.release();
        // A second release does no harm, and afterwards getInstance works again.
        processor.release();
        processor = AudioProcessor.getInstance(context, AudioProcessor.AudioMode.GAME, null);
        // GAME with null settings selects profile 3 and skips the settings call.
        assertEquals(3, device.getSelectedProfile());
        assertEquals(10, param("dea"));
        processor.release();
    }

    @Test
    public void the13AdapterWorksOnlyWhileBoundAndWritesOnlyItsMapsParameters() {
        SurroundClient13Adapter adapter = new SurroundClient13Adapter(context, () -> { });
        // While unbound, setDsOn reports 1; after initialise it reports 0.
        assertEquals(1, adapter.setDsOn(true));
        adapter.initialise();
        assertEquals(0, adapter.setDsOn(true));

        device.setDsApParam("dhsb", new int[] { 5 });
        device.setDsApParam("other", new int[] { 5 });
        adapter.applyProfile(1);
        // Profile 1 rewrites dhsb from 5 to 48 but leaves the unrelated key other at 5.
        assertEquals("1 48 5", device.getSelectedProfile() + " " + param("dhsb") + " " + param("other"));
        device.setDsApParam("dhsb", new int[] { 5 });
        adapter.applyProfile(9);
        // Profile 9 is selected, yet dhsb keeps 5 because that profile has no map of its own.
        assertEquals("9 5", device.getSelectedProfile() + " " + param("dhsb"));
        adapter.setProfileSettings(9, new android.media.dolby.DsClientSettings());
        // Settings from the other client package are ignored, so profile 9 has none.
        assertEquals(null, device.getProfileSettings(9));

        adapter.release();
        assertEquals(1, adapter.setDsOn(false));
        // After release the adapter reports 1 and no longer turns DS off.
        assertTrue(device.getDsOn());
    }

    @Test
    public void the07And10AdaptersWorkThroughTheirClients() {
        android.media.dolby.DsClient client = new android.media.dolby.DsClient();
        // Both adapters drive the android.media.dolby client, whose state any client object reads
        // back.
        for (SurroundClient adapter : new SurroundClient[] { new SurroundClient07Adapter(context, () -> { }), new SurroundClient10Adapter(context, () -> { }) }) {
            client.setDsOn(false);
            assertEquals(1, adapter.setDsOn(true));
            adapter.initialise();
            assertEquals(0, adapter.setDsOn(true));
            assertTrue(client.getDsOn());
            adapter.applyProfile(3);
            assertEquals(3, client.getSelectedProfile());
            android.media.dolby.DsClientSettings settings = new android.media.dolby.DsClientSettings();
            adapter.setProfileSettings(3, settings);
            adapter.setProfileSettings(3, new android.dolby.DsClientSettings());
            // The android.dolby settings passed second are ignored, so the first object stays
            // stored.
            assertSame(settings, client.getProfileSettings(3));

            adapter.release();
            assertEquals(1, adapter.setDsOn(false));
            assertTrue(client.getDsOn());
        }
    }
}
