/*
 * Connects to the device's DS service through whichever adapter SurroundClientFactory picks. On
 * connection it switches DS on, selects the mode's profile and hands over any settings. When the
 * factory finds no adapter, the engine does nothing and isAvailable reports false.
 */
package com.zalsalin.client;

import android.content.Context;

/**
 * Drives the platform's DS client adapter: once it is connected, DS is turned on and the mode's
 * profile and the given settings are applied.
 */
class ProcessingEngine implements Listener {

	private final AudioProcessor.AudioMode audioMode;
	private final AudioSettings audioSettings;
	private SurroundClient client = null;

	ProcessingEngine(Context context, AudioProcessor.AudioMode audioMode, AudioSettings audioSettings) {
		this.audioMode = audioMode;
		this.audioSettings = audioSettings;
		// The client is assigned before initialise runs, so a connection callback that arrives
		// during that call already finds it.
		this.client = SurroundClientFactory.create(context, this);
		if (client != null) {
			client.initialise();
		}
	}

	/**
	 * The profile index follows the mode's order, so MOVIE, MUSIC and GAME meet the 1.3 adapter's
	 * movie, music and game maps (index 0 is its default map).
	 */
	@Override
	public void onClientConnected() {
		int profile = audioMode.ordinal() + 1;
		client.setDsOn(true);
		client.applyProfile(profile);
		if (audioSettings != null) {
			client.setProfileSettings(profile, audioSettings.getProfileSettings());
		}
	}

	boolean isAvailable() {
		return client != null;
	}

	void release() {
		if (client != null) {
			client.release();
		}
	}
}
