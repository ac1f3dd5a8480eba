/*
 * Stand-in for the device's Dolby Surround 0.7 and 1.0 client events (android.media.dolby), which
 * only devices with Dolby Surround ship: the connect and disconnect events of the DS service.
 */
package android.media.dolby;

public interface IDsClientEvents {
    void onClientConnected();

    void onClientDisconnected();
}
