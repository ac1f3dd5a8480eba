/*
 * Stand-in for the device's Dolby Surround 1.3+ client (android.dolby), which only devices with
 * Dolby Surround ship. It plays the device's DS service: binding reports the connection at once,
 * and the service keeps the on state, the selected profile, each profile's settings and one value
 * per parameter key (0 until written), shared by every client as on a device.
 */
package android.dolby;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DsClient {
    private static boolean dsOn;
    private static int selectedProfile;
    private static final Map<Integer, DsClientSettings> profileSettings = new HashMap<Integer, DsClientSettings>();
    private static final Map<String, Integer> parameters = new HashMap<String, Integer>();

    private IDsClientEvents listener;

    public void setEventListener(IDsClientEvents listener) {
        this.listener = listener;
    }

    public boolean bindDsService(Context context) {
        if (listener != null) {
            listener.onClientConnected();
        }
        return true;
    }

    public void unBindDsService(Context context) {
        if (listener != null) {
            listener.onClientDisconnected();
        }
    }

    public boolean getDsOn() {
        return dsOn;
    }

    public int setDsOn(boolean on) {
        dsOn = on;
        return 0;
    }

    public int getSelectedProfile() {
        return selectedProfile;
    }

    public void setSelectedProfile(int profile) {
        selectedProfile = profile;
    }

    public DsClientSettings getProfileSettings(int profile) {
        return profileSettings.get(profile);
    }

    public void setProfileSettings(int profile, DsClientSettings settings) {
        profileSettings.put(profile, settings);
    }

    public int[] getDsApParam(String key) {
        Integer value = parameters.get(key);
        return new int[] { value == null ? 0 : value };
    }

    public void setDsApParam(String key, int[] values) {
        parameters.put(key, values[0]);
    }
}
