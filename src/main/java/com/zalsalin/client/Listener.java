package com.zalsalin.client;

/**
 * A listener interface for DS client related events.
 */
interface Listener {
	/** The adapter is bound to the DS service and takes calls. */
	void onClientConnected();
}
