package com.zalsalin.client;

import android.content.Context;
import android.util.Log;

/**
 * Factory class to create the DS client adapter for the platform.
 * 
 *
 */
final class SurroundClientFactory {
	
	/**
	 * Creates the adapter matching the DS client class found on the target platform.
	 * Availability is checked by looking up the client classes.
	 * @return the adapter, or null if no DS client class is present
	 */
	public static SurroundClient create(Context context, Listener listener) {
        SurroundClient client = null;
        // The order of these checks sets precedence; the 1.3 adapter wins when several client
        // classes are present.
        if(isClassAvailable("android.dolby.DsClient")){
            client = new SurroundClient13Adapter(context, listener);
        }
        else if(isClassAvailable("android.media.dolby.DolbySurroundClient")){
	        client = new SurroundClient07Adapter(context, listener);
		} else if(isClassAvailable("android.media.dolby.DsClient")) {
	        client = new SurroundClient10Adapter(context, listener);
		}     	     
		// null when no class matched; callers must check.
		return client;
	}

	/**
	 * Checks whether any supported DS client class is present.
	 * @return true if a DS client class was found
	 */
	public static boolean isSupported() {
		// These are the same three names create tests, so true here means create returns an
		// adapter.
		if (isClassAvailable("android.dolby.DsClient")
				|| isClassAvailable("android.media.dolby.DolbySurroundClient")
				|| isClassAvailable("android.media.dolby.DsClient")) {
			return true;
		}
		return false;
	}
	
	private static boolean isClassAvailable(String name) {
		try {
			Class.forName(name);
			Log.d("DsClientFactory", "DsClient is " + name);
            return true;
		} catch (Exception e) {
			Logger.debug("DsClientFactory", "Exception finding + '" + name + "' : " + e.getMessage());
		}
		return false;
	}
}
