/*
 * Adapts the version 1.0 DS client to the SurroundClient interface, and acts as its event listener
 * too. The calls run in this order: construct, initialise to bind, then wait for
 * onClientConnected, which sets bound and notifies the Listener. Only setDsOn checks bound.
 * Profile and settings calls pass to the client and log any exception. release undoes the bind
 * only while bound.
 */
package com.zalsalin.client;

import android.content.Context;
import android.media.dolby.IDsClientEvents;
import android.util.Log;

/**
 * DS version 1.0 adapter
 *
 */
class SurroundClient10Adapter implements IDsClientEvents, SurroundClient {
	
	private android.media.dolby.DsClient client = null;

	/**
	 * Tracks the service connection as reported by onClientConnected and onClientDisconnected;
	 * release also clears it.
	 */
	private boolean			bound = false;
	private Context	 		context = null;
	private Listener		listener = null;
	
	public SurroundClient10Adapter(Context context, Listener listener) {
		this.bound = false;
		this.context = context;
		this.listener = listener;
	
		try {
			client = new android.media.dolby.DsClient();
			Log.i("DsClient07Wrapper", "DS client1.0 created, thread:" + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
		}
		catch(Exception e) {
			Log.e("DsClient07Wrapper", "Exception creating DS client: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the client to the DS service.
	 */
	@Override
	public void initialise() {
		try {
			Log.i("DsClient07Wrapper", "Binding DS1.0 Service");
			client.setEventListener(this);
			client.bindToRemoteRunningService(context);
		}
		catch(Exception e) {
			Log.e("DsClient07Wrapper", "Exception binding DS client: "+e.getMessage());
			e.printStackTrace();
		}
	}
		
	@Override
	public int setDsOn(boolean on) {
		// While unbound the result is failure (1), and the client is not called.
		if(!this.bound)
			return 1;
		// try to set state : 0 = success, 1 = failure
		boolean currentOn;
		try {
			Logger.debug("DsClient07Wrapper", "->setDsOn on/off:" + client.getDsOn() + " changed to:" + on);
			client.setDsOn(on);
			// Success is judged by the read-back state; an exception is taken as failure.
			currentOn = client.getDsOn();
		}
		catch(Exception e) {
			Log.e("DsClient07Wrapper", "Exception setting DS client " + 
					(on ? "on" : "off") + 
					" : "+e.getMessage());
			// e.g. an exception while switching off (on=false) leaves currentOn=true, which the
			// comparison below turns into 1.
			currentOn = !on;
		}
		// testing the state - return 0 if status was set.
		return currentOn != on ? 1 : 0;
	}
	
	@Override
	public void setProfile(int profile) {
		try {
			client.setSelectedProfile(profile);
		}
		catch(Exception e) {
			Log.e("DsClient07Wrapper", "Exception selecting DS profile '" + profile + "' : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void applyProfile(int profile) {
		// Behaves the same as setProfile for this version; no individual parameters are changed.
		setProfile(profile);
	}

	@Override
	public void setProfileSettings(int profile, Object settings) {
		// Anything that is not this version's settings class, null included, is dropped silently.
		if(settings instanceof android.media.dolby.DsClientSettings) {
			try {
				client.setProfileSettings(profile, (android.media.dolby.DsClientSettings)settings);
			}
			catch(Exception e) {
				Log.e("DsClient07Wrapper", "Exception setting DS profile settings : "+e.getMessage());
				e.printStackTrace();
			}
		}
	}	
	
	@Override
	public void onClientConnected() {
		bound = true;
		listener.onClientConnected();
	}

	@Override
	public void onClientDisconnected() {
		bound = false;
	}

	@Override
	public void release() {
		// Skipped when the service never connected, so repeated calls are harmless.
		if(bound) {
			Logger.debug("DsClient07Wrapper", "Unbinding DS1.0 client");
			bound = false;
			client.setEventListener(null);
			client.unBindFromRemoteRunningService(context);
		}
	}
}
