/*
 * Keeps the state of the last puzzle in one private SharedPreferences file: a data string, a file
 * name, a long time value and a hint count, each under its own key. Every getter and saver reopens
 * that file by name, so they share state only through it and need no setup or call order. Getters
 * return null for the strings and 0 for the numbers when nothing has been saved.
 */
package com.galsanix.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class MyLastPuzzlePreferences {

	/**
	 * Name of the preferences file that every method here uses; renaming it leaves values stored
	 * under the old name unreachable.
	 */
	public static final String MY_LAST_PUZZLE_PREFERENCES = "my_last_puzzle_preferences";
	public static final String DATA = "data";
	public static final String FILE_NAME = "fileName";
	public static final String TIME = "time";
	public static final String CURRENT_HINTS = "currentHints";

	public static String getData(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		// Returns null until saveData has run at least once.
		return settings.getString(DATA, null);

	}

	public static boolean saveData(Context context, String value) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DATA, value);
		// commit writes synchronously and reports whether the write succeeded, and that result is
		// passed back to the caller.
		return editor.commit();
	}

	public static String getFileName(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		return settings.getString(FILE_NAME,null);
	}

	public static boolean saveFileName(Context context, String value) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(FILE_NAME, value);
		return editor.commit();
	}

	public static long getTime(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		// A result of 0 cannot be told apart from a saved value of 0.
		return settings.getLong(TIME, 0);
	}

	public static boolean saveTime(Context context, long value) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(TIME, value);
		return editor.commit();
	}

	public static int getCurrentHints(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		// Same default rule as getTime: 0 when no hint count has been saved.
		return settings.getInt(CURRENT_HINTS, 0);
	}

	public static boolean saveCurrentHints(Context context, int value) {
		SharedPreferences settings = context
				.getSharedPreferences(MY_LAST_PUZZLE_PREFERENCES,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CURRENT_HINTS, value);
		return editor.commit();
	}

}
