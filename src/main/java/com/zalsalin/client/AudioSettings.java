/*
 * Carries one DS client settings object, of whichever client package the device has, from the
 * caller to the adapter's setProfileSettings.
 */
package com.zalsalin.client;

/**
 * Profile settings handed to the DS client when audio processing starts. They hold the settings
 * object of the device's DS client (android.dolby or android.media.dolby DsClientSettings).
 */
public class AudioSettings {

	private final Object profileSettings;

	public AudioSettings(Object profileSettings) {
		this.profileSettings = profileSettings;
	}

	public Object getProfileSettings() {
		return profileSettings;
	}
}
