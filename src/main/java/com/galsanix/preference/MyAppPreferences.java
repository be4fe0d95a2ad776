package com.galsanix.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsanix.helpers.UpdateFunctions;

/**
 * The application settings (sound, zoom on double tap, colour set), the installed version and the
 * last position and difficulty of each puzzle list, all in one private preferences file.
 */
public class MyAppPreferences {

	private static final String MY_APP_PREFERENCES = "my_app_preferences";
	private static final String VERSION = "version";
	private static final String SOUND = "sound";
	private static final String ZOOM_ENABLED = "zoomEnabled";
	private static final String COLORS = "colors";
	private static final String LAST_DIFFICULTY = "lastDifficulty";
	private static final String LAST_POSITION_NONOLOGIC = "lastPositionNonologic";
	private static final String LAST_POSITION_USER = "lastPositionUser";
	private static final String LAST_POSITION_INTERNET = "lastPositionInternet";
	private static final String LAST_POSITION_FRIEND = "lastPositionFriend";
	private static final String LAST_POSITION_PACK = "lastPositionPack";

	/**
	 * True until updateVersion has stored a version for the first time.
	 */
	public static boolean isFirst(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return !settings.contains(VERSION);
	}

	/**
	 * The versionCode stored by the last updateVersion, 0 when none was stored.
	 */
	public static int getOldVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(VERSION, 0);
	}

	/**
	 * Stores the versionCode of the installed package.
	 */
	public static void updateVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(VERSION, UpdateFunctions.getCurrentVersion(context));
		editor.commit();
	}

	/**
	 * Sound is on until the user turns it off.
	 */
	public static boolean getSoundPreference(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(SOUND, true);
	}

	public static void saveSoundPreference(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SOUND, value);
		editor.commit();
	}

	/**
	 * Zoom on double tap is on until the user turns it off.
	 */
	public static boolean getZoomEnabledPreference(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(ZOOM_ENABLED, true);
	}

	public static void saveZoomEnabledPreference(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ZOOM_ENABLED, value);
		editor.commit();
	}

	/**
	 * Index of the chosen colour set in MyColors, 0 by default.
	 */
	public static int getPreferenceColors(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(COLORS, 0);
	}

	public static void savePreferenceColors(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(COLORS, value);
		editor.commit();
	}

	/**
	 * Difficulty filter of the built-in list, one star (1) by default.
	 */
	public static int getLastDifficulty(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(LAST_DIFFICULTY, 1);
	}

	public static void saveLastDifficulty(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LAST_DIFFICULTY, value);
		editor.commit();
	}

	public static int getLastPositionNonologic(Context context) {
		return getLastPosition(context, LAST_POSITION_NONOLOGIC);
	}

	public static void saveLastPositionNonologic(Context context, int value) {
		saveLastPosition(context, LAST_POSITION_NONOLOGIC, value);
	}

	public static int getLastPositionUser(Context context) {
		return getLastPosition(context, LAST_POSITION_USER);
	}

	public static void saveLastPositionUser(Context context, int value) {
		saveLastPosition(context, LAST_POSITION_USER, value);
	}

	public static int getLastPositionInternet(Context context) {
		return getLastPosition(context, LAST_POSITION_INTERNET);
	}

	public static void saveLastPositionInternet(Context context, int value) {
		saveLastPosition(context, LAST_POSITION_INTERNET, value);
	}

	public static int getLastPositionFriend(Context context) {
		return getLastPosition(context, LAST_POSITION_FRIEND);
	}

	public static void saveLastPositionFriend(Context context, int value) {
		saveLastPosition(context, LAST_POSITION_FRIEND, value);
	}

	public static int getLastPositionPack(Context context) {
		return getLastPosition(context, LAST_POSITION_PACK);
	}

	public static void saveLastPositionPack(Context context, int value) {
		saveLastPosition(context, LAST_POSITION_PACK, value);
	}

	/**
	 * The top of the list (0) until a position has been saved under the key.
	 */
	private static int getLastPosition(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	private static void saveLastPosition(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(
				MY_APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

}
