/*
 * Stand-in for the device's Dolby Surround 0.7 and 1.0 profile settings (android.media.dolby),
 * which only devices with Dolby Surround ship: an object that the client stores per profile.
 */
package android.media.dolby;

public class DsClientSettings {
}
