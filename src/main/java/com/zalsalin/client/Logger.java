package com.zalsalin.client;

import android.util.Log;

/**
 * Logger static class with a level filter in front of the android Log class.
 * Logger.debug(...) only prints debug messages when level is set to debug or lower.
 */
public class Logger {
	public static int level = Log.INFO;
	
	/**
	 * Formatting runs only after the level check, so at the default INFO level debug calls never
	 * reach String.format.
	 */
	public static void debug(String tag, String format, Object... args) {
		if (level <= Log.DEBUG)
			Log.d(tag, String.format(format, args));
	}
}
