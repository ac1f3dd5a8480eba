/*
 * Adapts the DS 1.3 and later client to SurroundClient. It loads android.dolby.DsClient by name
 * and keeps it both as a typed reference and as a raw Object for reflective calls. The constructor
 * also builds four fixed maps from parameter key to value, indexed 0 to 3, which applyProfile
 * writes to the device after selecting a profile. As in the other adapters, initialise binds,
 * onClientConnected sets bound and notifies the Listener, and release unbinds. setDsOn first tries
 * a setDsOnChecked method found by reflection and falls back to setDsOn if that fails.
 */
package com.zalsalin.client;

import android.content.Context;
import android.dolby.IDsClientEvents;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * DS version 1.3 adapter
 *
 */
class SurroundClient13Adapter implements IDsClientEvents, SurroundClient {
	
	private android.dolby.DsClient client = null;
	/**
	 * Used only for getMethod lookups in setDsOn; clientInstance is the same object and is passed
	 * as the receiver to invoke.
	 */
	private Class<?> clientClass = null;
	private Object clientInstance = null;

	private boolean			bound = false;
	private Context	 		context = null;
	private Listener		listener = null;
	/**
	 * The position in this list is the profile number that applyProfile accepts; the list stays
	 * empty if construction throws before the maps are added.
	 */
	private ArrayList<HashMap<String, Integer>> profileMaps = new ArrayList<HashMap<String, Integer>>();
	
	public SurroundClient13Adapter(Context context, Listener listener) {
		this.bound = false;
		this.context = context;
		this.listener = listener;

		try {
			// A failure on this line or the next two is logged and leaves client null and
			// profileMaps empty.
			clientClass = Class.forName("android.dolby.DsClient");
			clientInstance = clientClass.newInstance();
			client = (android.dolby.DsClient)clientInstance;
			
			// Profile 0; its keys and values are passed unchanged to setDsApParam.
			HashMap<String, Integer> defaultSettings = new HashMap<String, Integer>();
			
			defaultSettings.put("aoon", 2);
			defaultSettings.put("dea", 5);
			defaultSettings.put("ded", 0);
			defaultSettings.put("deon", 1);
			defaultSettings.put("dhrg", 0);
			defaultSettings.put("dhsb", 96);
			defaultSettings.put("dssa", 10);
			defaultSettings.put("dssb", 96);
			defaultSettings.put("dssf", 200);
			defaultSettings.put("dvla", 7);
			defaultSettings.put("dvle", 1);
			defaultSettings.put("dvme", 0);
			defaultSettings.put("geon", 0);
			defaultSettings.put("iea", 10);
			defaultSettings.put("ieon", 0);
			defaultSettings.put("ngon", 2);
			defaultSettings.put("plb", 0);
			defaultSettings.put("plmd", 4);
			defaultSettings.put("vdhe", 2);
			defaultSettings.put("vmb", 144);
			defaultSettings.put("vmon", 2);
			defaultSettings.put("vspe", 2);

			HashMap<String, Integer> movieSettings = new HashMap<String, Integer>();
			movieSettings.put("aoon", 2);
			movieSettings.put("dea", 7);
			movieSettings.put("ded", 0);
			movieSettings.put("deon", 0);
			movieSettings.put("dhrg", 0);
			movieSettings.put("dhsb", 48);
			movieSettings.put("dssa", 10);
			movieSettings.put("dssb", 0);
			movieSettings.put("dssf", 200);
			movieSettings.put("dvla", 4);
			movieSettings.put("dvle", 1);
			movieSettings.put("dvme", 0);
			movieSettings.put("geon", 0);
			movieSettings.put("iea", 10);
			movieSettings.put("ieon", 1);
			movieSettings.put("ngon", 2);
			movieSettings.put("plb", 0);
			movieSettings.put("plmd", 4);
			movieSettings.put("vdhe", 2);
			movieSettings.put("vmb", 144);
			movieSettings.put("vmon", 2);
			movieSettings.put("vspe", 2);
			
			HashMap<String, Integer> musicSettings = new HashMap<String, Integer>();
			musicSettings.put("aoon", 2);
			musicSettings.put("dea", 7);
			musicSettings.put("ded", 0);
			musicSettings.put("deon", 0);
			musicSettings.put("dhrg", 0);
			musicSettings.put("dhsb", 0);
			musicSettings.put("dssa", 10);
			musicSettings.put("dssb", 0);
			musicSettings.put("dssf", 200);
			musicSettings.put("dvla", 0);
			musicSettings.put("dvle", 1);
			musicSettings.put("dvme", 0);
			musicSettings.put("geon", 0);
			musicSettings.put("iea", 10);
			musicSettings.put("ieon", 0);
			musicSettings.put("ngon", 2);
			musicSettings.put("plb", 0);
			musicSettings.put("plmd", 4);
			musicSettings.put("vdhe", 2);
			musicSettings.put("vmb", 144);
			musicSettings.put("vmon", 2);
			musicSettings.put("vspe", 2);
			
			HashMap<String, Integer> gameSettings = new HashMap<String, Integer>();
			gameSettings.put("aoon", 2);
			gameSettings.put("dea", 10);
			gameSettings.put("ded", 0);
			gameSettings.put("deon", 1);
			gameSettings.put("dhrg", 0);
			gameSettings.put("dhsb", 0);
			gameSettings.put("dssa", 10);
			gameSettings.put("dssb", 0);
			gameSettings.put("dssf", 200);
			gameSettings.put("dvla", 0);
			gameSettings.put("dvle", 0);
			gameSettings.put("dvme", 0);
			gameSettings.put("geon", 0);
			gameSettings.put("iea", 10);
			gameSettings.put("ieon", 0);
			gameSettings.put("ngon", 2);
			gameSettings.put("plb", 0);
			gameSettings.put("plmd", 4);
			gameSettings.put("vdhe", 0);
			gameSettings.put("vmb", 144);
			gameSettings.put("vmon", 0);
			gameSettings.put("vspe", 0);
			
			// the list position is the profile index used by applyProfile
			profileMaps.add(defaultSettings);
			
			// Index 1, then 2 and 3 below; the order of these adds decides which map each profile
			// number gets.
			profileMaps.add(movieSettings);
			
			profileMaps.add(musicSettings);
			
			profileMaps.add(gameSettings);
			
			Log.i("DsClient13Wrapper", "DS client1.3 created on thread:" + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
		}
		catch(Exception e) {
			Log.e("DsClient13Wrapper", "Exception creating DS client: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the client to the DS service.
	 */
	@Override
	public void initialise() {
		try {
			Log.i("DsClient13Wrapper", "Binding DS1.3+ Service");
			client.setEventListener(this);
			client.bindDsService(context);
		}
		catch(Exception e) {
			Log.e("DsClient13Wrapper", "Exception binding DS client: "+e.getMessage());
			e.printStackTrace();
		}
	}
		
	@Override
	public int setDsOn(boolean on) {
		if(!this.bound)
			return 1;
		// Keeps the setDsOnChecked result and carries it into the fallback: if that method
		// returned a positive code and getDsOn then threw, the fallback still returns 1.
		int ret = 0;
		// DS1.5+ offers setDsOnChecked; fall back to setDsOn if it fails
		try {
			Log.d("DsClient13Wrapper", "DS1.5+ setDsOnChecked on/off:" + client.getDsOn() + " changed to:" + on);
			// getMethod throws NoSuchMethodException when the platform lacks this method, which
			// sends control to the plain setDsOn path below.
			Method setDsOnChecked = clientClass.getMethod("setDsOnChecked", boolean.class);
			ret = (Integer)setDsOnChecked.invoke(clientInstance, on);
			boolean currentDsOn = client.getDsOn();
			Logger.debug("DsClient13Wrapper", "setDsOnChecked,return:" + ret);
			// A positive code or a read-back state that differs from the request both count as
			// failure; e.g. ret=0, on=true and getDsOn() true gives 0.
			return ((ret > 0) || (currentDsOn != on)) ? 1 : 0;
		}
		catch(Exception e) {
			Logger.debug("DsClient13Wrapper", "Exception setting DS client " +
					(on ? "on" : "off") +
					" (checked) : "+e.getMessage());
		}
		
		try {
			Log.d("DsClient13Wrapper", "DS1.3 setDsOn on/off:" + client.getDsOn() + " changed to:" + on);
			// This call is also made by reflection, so any failure here, the method lookup
			// included, ends in 1.
			Method setDsOn = clientClass.getMethod("setDsOn", boolean.class);
			setDsOn.invoke(clientInstance, on);
			boolean currentDsOn = client.getDsOn();
			return ((ret > 0) || (currentDsOn != on)) ? 1 : 0;
		}
		catch(Exception e) {
			Logger.debug("DsClient13Wrapper", "Exception setting DS client " + 
					(on ? "on" : "off") +
					" : "+e.getMessage());
			return 1;
		}
	}
	
	@Override
	public void setProfile(int profile) {
		try {
			client.setSelectedProfile(profile);
			Logger.debug("DsClient13Wrapper", "->setSelectedProfile : " + profile);
		}
		catch(Exception e) {
			Log.e("DsClient13Wrapper", "Exception selecting DS profile '" + profile + "' : "+e.getMessage());
			e.printStackTrace();
		}
	}

	
	@Override
	public void applyProfile(int profile) {
		try {
			// The profile is selected for every profile number; the parameter writes below happen
			// only for 0 to 3.
			client.setSelectedProfile(profile);
			if (profile >= 0 && profile < profileMaps.size()) {
				int[] DSParam;
				HashMap<String, Integer> profileMap = profileMaps.get(profile);
				// HashMap iteration order is unspecified, so the parameters are written in no
				// fixed order; an exception on one key stops the remaining keys.
				for(Map.Entry<String, Integer> item : profileMap.entrySet()){
					String key = item.getKey();
					int valueInDolbySetting = item.getValue();
					
					DSParam = client.getDsApParam(key);
					// Parameters whose current value is not a single element are left untouched.
					if(DSParam.length == 1){
						int valueInDeviceSetting = DSParam[0];
						Logger.debug("DsClient13Wrapper", "ak params, profile: " + profile + " key: " + key + " OEM setting:" + valueInDeviceSetting + " Dolby setting:" + valueInDolbySetting);
						
						// Only differing values are written, so when the device already holds
						// every mapped value no write happens.
						if (valueInDolbySetting != valueInDeviceSetting) {
							DSParam[0] = valueInDolbySetting;
							client.setDsApParam(key, DSParam);
						}
					}
				}
			}
		}
		catch(Exception e) {
			Log.e("DsClient13Wrapper", "Exception selecting Dolby Default DS profile '" + profile + "' : "+e.getMessage());
			e.printStackTrace();
		}
	}



	@Override
	public void setProfileSettings(int profile, Object settings) {
		// Objects of another type, or null, are ignored.
		if(settings instanceof android.dolby.DsClientSettings) {
			try {
				client.setProfileSettings(profile, (android.dolby.DsClientSettings)settings);
			}
			catch(Exception e) {
				Log.e("DsClient13Wrapper", "Exception setting DS profile settings : "+e.getMessage());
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
		// Without a connection there is nothing to unbind.
		if(bound) {
			Logger.debug("DsClient13Wrapper", "Unbinding DS1.3+ client");
			bound = false;
			client.setEventListener(null);
			client.unBindDsService(context);
		}
	}
}
