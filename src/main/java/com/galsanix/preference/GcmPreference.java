package com.galsanix.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game server's address and the push registration flags, in one private preferences file.
 */
public class GcmPreference {

	private static final String GCM_PREFERENCE = "gcm_preferences";
	private static final String HOME_URL = "homeUrl";
	private static final String REGISTER_ID_ON_SERVER = "registerIdOnServer";
	private static final String GOOGLE_PLAY_SERVICES_CANCELLED = "googlePlayServicesCancelled";

	/**
	 * The game server on this machine, used until a newHomeUrl message stores another address.
	 * It ends with a slash because the request file names are appended to it directly.
	 */
	private static final String DEFAULT_HOME_URL = "http://127.0.0.1:8080/";

	public static String getHomeUrl(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GCM_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getString(HOME_URL, DEFAULT_HOME_URL);
	}

	public static void saveHomeUrl(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				GCM_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HOME_URL, value);
		editor.commit();
	}

	/**
	 * True once the server has stored this device's registration id.
	 */
	public static boolean isRegisterIdOnServer(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GCM_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getBoolean(REGISTER_ID_ON_SERVER, false);
	}

	public static void saveRegisterIdOnServer(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				GCM_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(REGISTER_ID_ON_SERVER, value);
		editor.commit();
	}

	/**
	 * True once the user declined, or the device cannot get, Google Play services.
	 */
	public static boolean isGooglePlayServicesCancelled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				GCM_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getBoolean(GOOGLE_PLAY_SERVICES_CANCELLED, false);
	}

	public static void saveGooglePlayServicesCancelled(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				GCM_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GOOGLE_PLAY_SERVICES_CANCELLED, value);
		editor.commit();
	}

}
