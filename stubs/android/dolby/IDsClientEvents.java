/*
 * Stand-in for the device's Dolby Surround 1.3+ client events (android.dolby), which only devices
 * with Dolby Surround ship: the connect and disconnect events of the DS service.
 */
package android.dolby;

public interface IDsClientEvents {
    void onClientConnected();

    void onClientDisconnected();
}
