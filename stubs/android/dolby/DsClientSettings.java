/*
 * Stand-in for the device's Dolby Surround 1.3+ profile settings (android.dolby), which only
 * devices with Dolby Surround ship: an object that the client stores per profile.
 */
package android.dolby;

public class DsClientSettings {
}
