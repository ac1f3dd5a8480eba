/*
 * Stand-in for the device's Dolby Surround 0.7 client (android.media.dolby), which only devices
 * with Dolby Surround ship: the 1.0 client's stand-in under the 0.7 names of the on state.
 */
package android.media.dolby;

public class DolbySurroundClient extends DsClient {

    public boolean getDolbySurroundOn() {
        return getDsOn();
    }

    public void setDolbySurroundOn(boolean on) {
        setDsOn(on);
    }
}
