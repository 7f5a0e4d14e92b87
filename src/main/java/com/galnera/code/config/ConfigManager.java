package com.galnera.code.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app settings, kept in one shared preferences file. A fresh install has sound, vibration,
 * saving scans, saving created codes and web lookups on, and saving repeated codes off.
 */
public class ConfigManager {

	private static final String PREFERENCES = "com.galnera.code.config";

	private static final String SOUND = "sound";
	private static final String VIBRATION = "vibration";
	private static final String SAVE_CAPTURE_RECORD = "save_capture_record";
	private static final String SAVE_CREATE_RECORD = "save_create_record";
	private static final String SAVE_REPEAT_RECORD = "save_repeat_record";
	private static final String WEB_GET = "web_get";

	private static SharedPreferences getPreferences(Context c) {
		return c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void putBoolean(Context c, String key, boolean value) {
		getPreferences(c).edit().putBoolean(key, value).commit();
	}

	/** beep after a successful scan. */
	public static boolean getSound(Context c) {
		return getPreferences(c).getBoolean(SOUND, true);
	}

	public static void setSound(Context c, boolean sound) {
		putBoolean(c, SOUND, sound);
	}

	/** vibrate after a successful scan. */
	public static boolean getVibration(Context c) {
		return getPreferences(c).getBoolean(VIBRATION, true);
	}

	public static void setVibration(Context c, boolean vibration) {
		putBoolean(c, VIBRATION, vibration);
	}

	/** save scanned codes to the records. */
	public static boolean getSaveCaptureRecord(Context c) {
		return getPreferences(c).getBoolean(SAVE_CAPTURE_RECORD, true);
	}

	public static void setSaveCaptureRecord(Context c, boolean save) {
		putBoolean(c, SAVE_CAPTURE_RECORD, save);
	}

	/** save created codes to the records. */
	public static boolean getSaveCreateRecord(Context c) {
		return getPreferences(c).getBoolean(SAVE_CREATE_RECORD, true);
	}

	public static void setSaveCreateRecord(Context c, boolean save) {
		putBoolean(c, SAVE_CREATE_RECORD, save);
	}

	/** keep a record whose text is already in the records, instead of replacing the old one. */
	public static boolean getSaveRepeatRecord(Context c) {
		return getPreferences(c).getBoolean(SAVE_REPEAT_RECORD, false);
	}

	public static void setSaveRepeatRecord(Context c, boolean save) {
		putBoolean(c, SAVE_REPEAT_RECORD, save);
	}

	/** look up url, book and product details on the web. */
	public static boolean getWebGet(Context c) {
		return getPreferences(c).getBoolean(WEB_GET, true);
	}

	public static void setWebGet(Context c, boolean webGet) {
		putBoolean(c, WEB_GET, webGet);
	}

	/** true when a network is connected. */
	public static boolean isNetWork(Context c) {
		ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
