/*
 * Wraps the version 0.7 DS client behind the SurroundClient interface, and also serves as that
 * client's event listener. initialise registers this object and starts the bind. The service later
 * calls onClientConnected, which sets bound and forwards the event to the Listener. setDsOn
 * refuses to act until bound is true, while the profile calls go straight to the client and only
 * log their failures. release unbinds only while bound.
 */
package com.zalsalin.client;

import android.content.Context;
import android.media.dolby.IDsClientEvents;
import android.util.Log;

/**
 * DS version 0.7 adapter
 *
 */
class SurroundClient07Adapter implements IDsClientEvents, SurroundClient {
	
	private android.media.dolby.DolbySurroundClient client = null;

	/**
	 * Set true only by the onClientConnected callback, and set false on disconnect or release;
	 * setDsOn reports failure while it is false.
	 */
	private boolean			bound = false;
	private Context	 		context = null;
	private Listener		listener = null;
	
	public SurroundClient07Adapter(Context context, Listener listener) {
		this.bound = false;
		this.context = context;
		this.listener = listener;
	
		// A failure here is logged and leaves client null.
		try {
			client = new android.media.dolby.DolbySurroundClient();
			Log.i("DsClient07Wrapper", "DS client0.7 created, thread:" + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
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
			Log.i("DsClient07Wrapper", "Binding DS0.7 Service");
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
		// Before the service connects nothing is attempted, so the call reports failure (1).
		if(!this.bound) {
			return 1;
		}		

		// try to set state : 0 = success, 1 = failure
		boolean currentOn;
		try {
			Logger.debug("DsClient07Wrapper", "->setDsOn on/off:" + client.getDolbySurroundOn() + " changed to:" + on);
			client.setDolbySurroundOn(on);
			// The state is read back rather than trusted; an exception counts as failure.
			currentOn = client.getDolbySurroundOn();
		}
		catch(Exception e) {
			Log.e("DsClient07Wrapper", "Exception setting DS client " + 
					(on ? "on" : "off") + 
					" : "+e.getMessage());
			// Assuming the opposite of the request makes the check below return 1; e.g. on=true
			// with an exception gives currentOn=false, so the result is 1.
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
		// Applying a profile here only selects it; no individual parameter values are written.
		setProfile(profile);
	}

	@Override
	public void setProfileSettings(int profile, Object settings) {
		// Settings of any other type, and null, are ignored without a log entry.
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
		// Nothing is unbound if the service never connected, so a second call does nothing.
		if(bound) {
			Logger.debug("DsClient07Wrapper", "Unbinding DS0.7 client");
			bound = false;
			client.setEventListener(null);
			client.unBindFromRemoteRunningService(context);
		}
	}
}
