/*
 * Stores a guest username and a password in a private preferences file and works out who the
 * current user is. getUserId and getName check the Facebook SDK's active session first. When it is
 * open they read the user held by the application object; otherwise they fall back to the stored
 * guest username. generateUserId builds an id only from the lengths of Build fields and reads no
 * stored state.
 */
package com.galsanix.preference;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.Session;
import com.galsanix.nonologic.MyApplication;

public class UserPreference {

	private static final String USER_PREFERENCE = "user_preferences";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";

	public static String getGuestUsername(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFERENCE, Context.MODE_PRIVATE);
		// Null when no guest username has been saved or after clearUserName.
		return settings.getString(USERNAME, null);
	}

	public static void saveUsername(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USERNAME, value);
		// Writes synchronously, but unlike the savers in MyLastPuzzlePreferences it returns no
		// success flag.
		editor.commit();
	}
	
	public static void clearUserName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// remove deletes the key, so getGuestUsername returns null afterwards rather than an empty
		// string.
		editor.remove(USERNAME);
		editor.commit();
		
	}

	public static String getPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getString(PASSWORD, null);
	}

	public static void savePassword(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PASSWORD, value);
		editor.commit();
	}

	public static String generateUserId() {
		// Each term is length % 10, a single digit, and because the left side is already a String
		// each digit is appended as text, not summed. With 13 fields the result is "UID_" followed
		// by 13 digits; for example, a BOARD of length 12 contributes "2". Devices whose fields
		// have the same lengths get the same id.
		String m_szDevIDShort = "UID_" + Build.BOARD.length() % 10
		+ Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
		+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
		+ Build.HOST.length() % 10 + Build.ID.length() % 10
		+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
		+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
		+ Build.TYPE.length() % 10 + Build.USER.length() % 10; 
		return m_szDevIDShort;
		
	}

	public static String getUserId(Context context) {
		
		// Result: the Facebook user's id when the session is open, an empty string for a stored
		// guest, and null when neither applies.
		if (Session.getActiveSession()!=null) {
			if (Session.getActiveSession().isOpened()) {
				// In this branch the context must be an Activity whose application is
				// MyApplication, or a cast fails.
				Application app = ((Activity) context).getApplication();
				return ((MyApplication) app).getCurrentFBUser().getId();	
			} else if (getGuestUsername(context)!=null) {
				return "";
			}
		} else if (getGuestUsername(context)!=null) {
			return "";
		}
		
		return null;
		
		
	}

	/**
	 * Same decision order as getUserId, but a guest gets the stored username instead of an empty
	 * string.
	 */
	public static String getName(Context context) {
		if (Session.getActiveSession()!=null) {
			if (Session.getActiveSession().isOpened()) {
				Application app = ((Activity) context).getApplication();
				return ((MyApplication) app).getCurrentFBUser().getName();
			} else if (getGuestUsername(context)!=null) {
				return getGuestUsername(context);	
			}
		} else if (getGuestUsername(context)!=null) {
			return getGuestUsername(context);	
		}
		return null;
	}



}
