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
	private Class<?> clientClass = null;
	private Object clientInstance = null;

	private boolean			bound = false;
	private Context	 		context = null;
	private Listener		listener = null;
	private ArrayList<HashMap<String, Integer>> profileMaps = new ArrayList<HashMap<String, Integer>>();
	
	public SurroundClient13Adapter(Context context, Listener listener) {
		this.bound = false;
		this.context = context;
		this.listener = listener;

		// The instance is kept for reflective calls in setDsOn; any failure here also leaves
		// profileMaps empty, so applyProfile then only selects profiles.
		try {
			clientClass = Class.forName("android.dolby.DsClient");
			clientInstance = clientClass.newInstance();
			client = (android.dolby.DsClient)clientInstance;
			
			String algorithmSetting1 = "aoon";
			String algorithmSetting2 = "dea";
			String algorithmSetting3 = "ded";
			String algorithmSetting4 = "deon";
			String algorithmSetting5 = "dhrg";
			String algorithmSetting6 = "dhsb";
			String algorithmSetting7 = "dssa";
			String algorithmSetting8 = "dssb";
			String algorithmSetting9 = "dssf";
			String algorithmSetting10 = "dvla";
			String algorithmSetting11 = "dvle";
			String algorithmSetting12 = "dvme";
			String algorithmSetting13 = "geon";
			String algorithmSetting14 = "iea";
			String algorithmSetting15 = "ieon";
			String algorithmSetting16 = "ngon";
			String algorithmSetting17 = "plb";
			String algorithmSetting18 = "plmd";
			String algorithmSetting19 = "vdhe";
			String algorithmSetting20 = "vmb";
			String algorithmSetting21 = "vmon";
			String algorithmSetting22 = "vspe";
			
			// All four maps hold the same 22 keys, so every profile overrides the same parameter
			// set.
			HashMap<String, Integer> defaultSettings = new HashMap<String, Integer>();
			
			defaultSettings.put(algorithmSetting1, 2);
			defaultSettings.put(algorithmSetting2, 5);
			defaultSettings.put(algorithmSetting3, 0);
			defaultSettings.put(algorithmSetting4, 1);
			defaultSettings.put(algorithmSetting5, 0);
			defaultSettings.put(algorithmSetting6, 96);
			defaultSettings.put(algorithmSetting7, 10);
			defaultSettings.put(algorithmSetting8, 96);
			defaultSettings.put(algorithmSetting9, 200);
			defaultSettings.put(algorithmSetting10, 7);
			defaultSettings.put(algorithmSetting11, 1);
			defaultSettings.put(algorithmSetting12, 0);
			defaultSettings.put(algorithmSetting13, 0);
			defaultSettings.put(algorithmSetting14, 10);
			defaultSettings.put(algorithmSetting15, 0);
			defaultSettings.put(algorithmSetting16, 2);
			defaultSettings.put(algorithmSetting17, 0);
			defaultSettings.put(algorithmSetting18, 4);
			defaultSettings.put(algorithmSetting19, 2);
			defaultSettings.put(algorithmSetting20, 144);
			defaultSettings.put(algorithmSetting21, 2);
			defaultSettings.put(algorithmSetting22, 2);

			HashMap<String, Integer> movieSettings = new HashMap<String, Integer>();
			movieSettings.put(algorithmSetting1, 2);
			movieSettings.put(algorithmSetting2, 7);
			movieSettings.put(algorithmSetting3, 0);
			movieSettings.put(algorithmSetting4, 0);
			movieSettings.put(algorithmSetting5, 0);
			movieSettings.put(algorithmSetting6, 48);
			movieSettings.put(algorithmSetting7, 10);
			movieSettings.put(algorithmSetting8, 0);
			movieSettings.put(algorithmSetting9, 200);
			movieSettings.put(algorithmSetting10, 4);
			movieSettings.put(algorithmSetting11, 1);
			movieSettings.put(algorithmSetting12, 0);
			movieSettings.put(algorithmSetting13, 0);
			movieSettings.put(algorithmSetting14, 10);
			movieSettings.put(algorithmSetting15, 1);
			movieSettings.put(algorithmSetting16, 2);
			movieSettings.put(algorithmSetting17, 0);
			movieSettings.put(algorithmSetting18, 4);
			movieSettings.put(algorithmSetting19, 2);
			movieSettings.put(algorithmSetting20, 144);
			movieSettings.put(algorithmSetting21, 2);
			movieSettings.put(algorithmSetting22, 2);
			
			HashMap<String, Integer> musicSettings = new HashMap<String, Integer>();
			musicSettings.put(algorithmSetting1, 2);
			musicSettings.put(algorithmSetting2, 7);
			musicSettings.put(algorithmSetting3, 0);
			musicSettings.put(algorithmSetting4, 0);
			musicSettings.put(algorithmSetting5, 0);
			musicSettings.put(algorithmSetting6, 0);
			musicSettings.put(algorithmSetting7, 10);
			musicSettings.put(algorithmSetting8, 0);
			musicSettings.put(algorithmSetting9, 200);
			musicSettings.put(algorithmSetting10, 0);
			musicSettings.put(algorithmSetting11, 1);
			musicSettings.put(algorithmSetting12, 0);
			musicSettings.put(algorithmSetting13, 0);
			musicSettings.put(algorithmSetting14, 10);
			musicSettings.put(algorithmSetting15, 0);
			musicSettings.put(algorithmSetting16, 2);
			musicSettings.put(algorithmSetting17, 0);
			musicSettings.put(algorithmSetting18, 4);
			musicSettings.put(algorithmSetting19, 2);
			musicSettings.put(algorithmSetting20, 144);
			musicSettings.put(algorithmSetting21, 2);
			musicSettings.put(algorithmSetting22, 2);
			
			HashMap<String, Integer> gameSettings = new HashMap<String, Integer>();
			gameSettings.put(algorithmSetting1, 2);
			gameSettings.put(algorithmSetting2, 10);
			gameSettings.put(algorithmSetting3, 0);
			gameSettings.put(algorithmSetting4, 1);
			gameSettings.put(algorithmSetting5, 0);
			gameSettings.put(algorithmSetting6, 0);
			gameSettings.put(algorithmSetting7, 10);
			gameSettings.put(algorithmSetting8, 0);
			gameSettings.put(algorithmSetting9, 200);
			gameSettings.put(algorithmSetting10, 0);
			gameSettings.put(algorithmSetting11, 0);
			gameSettings.put(algorithmSetting12, 0);
			gameSettings.put(algorithmSetting13, 0);
			gameSettings.put(algorithmSetting14, 10);
			gameSettings.put(algorithmSetting15, 0);
			gameSettings.put(algorithmSetting16, 2);
			gameSettings.put(algorithmSetting17, 0);
			gameSettings.put(algorithmSetting18, 4);
			gameSettings.put(algorithmSetting19, 0);
			gameSettings.put(algorithmSetting20, 144);
			gameSettings.put(algorithmSetting21, 0);
			gameSettings.put(algorithmSetting22, 0);
			
			// the list position is the profile index used by applyProfile
			profileMaps.add(defaultSettings);
			
			profileMaps.add(movieSettings);
			
			profileMaps.add(musicSettings);
			
			// Only indices 0 to 3 have a map; higher profiles get selection only.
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
		// ret stays 0 if the checked call fails, so the fallback result rests only on the
		// read-back state.
		int ret = 0;
		// DS1.5+ offers setDsOnChecked; fall back to setDsOn if it fails
		try {
			Log.d("DsClient13Wrapper", "DS1.5+ setDsOnChecked on/off:" + client.getDsOn() + " changed to:" + on);
			// A missing method, a null result on unboxing, or any invoke failure lands in the
			// catch and falls through to the plain setter.
			Method setDsOnChecked = clientClass.getMethod("setDsOnChecked", boolean.class);
			ret = (Integer)setDsOnChecked.invoke(clientInstance, on);
			boolean currentDsOn = client.getDsOn();
			Logger.debug("DsClient13Wrapper", "setDsOnChecked,return:" + ret);
			// A positive return code or a read-back mismatch means failure; ret 0 with getDsOn()
			// equal to on gives 0.
			return ((ret > 0) || (currentDsOn != on)) ? 1 : 0;
		}
		catch(Exception e) {
			Logger.debug("DsClient13Wrapper", "Exception setting DS client " +
					(on ? "on" : "off") +
					" (checked) : "+e.getMessage());
		}
		
		try {
			Log.d("DsClient13Wrapper", "DS1.3 setDsOn on/off:" + client.getDsOn() + " changed to:" + on);
			// The plain setter's result is not used, so success depends on reading the state back.
			Method setDsOn = clientClass.getMethod("setDsOn", boolean.class);
			setDsOn.invoke(clientInstance, on);
			boolean currentDsOn = client.getDsOn();
			return ((ret > 0) || (currentDsOn != on)) ? 1 : 0;
		}
		catch(Exception e) {
			Logger.debug("DsClient13Wrapper", "Exception setting DS client " + 
					(on ? "on" : "off") +
					" : "+e.getMessage());
			// Returned when neither setter could be invoked.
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
			// The profile is selected first, even when no map exists for its index.
			client.setSelectedProfile(profile);
			// Negative or out-of-range indices skip the overrides without error.
			if (profile >= 0 && profile < profileMaps.size()) {
				int[] DSParam;
				HashMap<String, Integer> profileMapExist = profileMaps.get(profile);
				// One exception ends the whole loop; keys not yet visited keep their device
				// values, and HashMap order decides which those are.
				for(Map.Entry<String, Integer> item : profileMapExist.entrySet()){
					String key = item.getKey();
					int valueInDolbySetting = item.getValue();
					
					DSParam = client.getDsApParam(key);
					// Only single-value parameters are compared; longer or empty arrays are left
					// as the device has them.
					if(DSParam.length == 1){
						int valueInDeviceSetting = DSParam[0];
						Logger.debug("DsClient13Wrapper", "ak params, profile: " + profile + " key: " + key + " OEM setting:" + valueInDeviceSetting + " Dolby setting:" + valueInDolbySetting);
						
						// A write happens only on a difference: device 48 against map 96 sends
						// [96], while equal values cause no call.
						if (valueInDolbySetting != valueInDeviceSetting) {
							// The array returned by getDsApParam is reused as the write buffer.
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
		// Settings of any other type are skipped.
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
		if(bound) {
			Logger.debug("DsClient13Wrapper", "Unbinding DS1.3+ client");
			// bound is cleared before unbinding, so a second release is a no-op.
			bound = false;
			client.setEventListener(null);
			client.unBindDsService(context);
		}
	}
}
