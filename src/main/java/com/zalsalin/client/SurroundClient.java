/*
 * Lets ProcessingEngine drive every DS client version through the same calls. Each adapter is
 * built with a context and a Listener, and its setDsOn reports 1 until initialise has been called.
 */
package com.zalsalin.client;

/**
 * The calls that every DS client adapter offers, whatever the platform's DS version.
 */
interface SurroundClient {
	/** Binds the client to the DS service. */
	void initialise();

	/** @return 0 when DS is in the requested state, 1 otherwise */
	int setDsOn(boolean on);

	void setProfile(int profile);

	/** Selects the profile and writes its parameters where the adapter has them. */
	void applyProfile(int profile);

	/** Settings of a type that the platform's client does not take are ignored. */
	void setProfileSettings(int profile, Object settings);

	/** Unbinds the client; does nothing when not bound. */
	void release();
}
