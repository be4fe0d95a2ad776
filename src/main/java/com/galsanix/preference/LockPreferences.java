package com.galsanix.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.AndroidFileIO;
import com.galsanix.nonologic.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock level of the built-in puzzles (0: one star open, 1: two stars, 2: three stars), the day
 * of the last free download and the store's public key, in one private preferences file.
 */
public class LockPreferences {

	private static final String LOCK_PREFERENCES = "lock_preferences";
	private static final String CURRENT_LEVEL = "currentLevel";
	private static final String LAST_DOWNLOAD_DAY = "lastDownloadDay";

	/**
	 * Solved easy built-in puzzles that open level 1 (two stars).
	 */
	private static final int EASY_SOLVED_FOR_LEVEL_1 = 30;
	/**
	 * Solved medium built-in puzzles that, on level 1, open level 2 (three stars).
	 */
	private static final int MEDIUM_SOLVED_FOR_LEVEL_2 = 20;

	/**
	 * Stands in for the store's licence key; the real key is never kept in the source.
	 */
	private static final String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static int getCurrentLevel(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOCK_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt(CURRENT_LEVEL, 0);
	}

	/**
	 * Counts the solved built-in puzzles (source 0, files *.pzn) of the easy and medium groups,
	 * stores the level they reach and tells the user when it went up.
	 */
	public static void updateCurrentLevel(Context context) {
		int easySolved = 0;
		int mediumSolved = 0;
		String[] items = context.fileList();
		for (int i = 0; i < items.length; i++) {
			if (AndroidFileIO.PUZZLE_EXTENSION_NONOLOGIC.equals(AndroidFileIO.getFileExtension(items[i]))) {
				PuzzleBean puzzle = PuzzleBean.getFromFile(context, items[i]);
				if (puzzle.getSource() == 0 && puzzle.isSolved()) {
					if (puzzle.getPuzzleGroup() == PuzzleBean.FREE_EASY)
						easySolved++;
					else if (puzzle.getPuzzleGroup() == PuzzleBean.FREE_MEDIUM)
						mediumSolved++;
				}
			}
		}

		int level = 0;
		if (easySolved >= EASY_SOLVED_FOR_LEVEL_1) {
			level = 1;
			if (mediumSolved >= MEDIUM_SOLVED_FOR_LEVEL_2)
				level = 2;
		}

		int oldLevel = getCurrentLevel(context);

		SharedPreferences settings = context.getSharedPreferences(
				LOCK_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CURRENT_LEVEL, level);
		editor.commit();

		if (level > oldLevel) {
			Toast.makeText(context, level == 1 ? R.string.level_2_unlocked : R.string.level_3_unlocked,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True when setLastDownloadToday was called on the current calendar day.
	 */
	public static boolean isDownloadedToday(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOCK_PREFERENCES, Context.MODE_PRIVATE);
		return getToday().equals(settings.getString(LAST_DOWNLOAD_DAY, null));
	}

	public static void setLastDownloadToday(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOCK_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LAST_DOWNLOAD_DAY, getToday());
		editor.commit();
	}

	/**
	 * The current day as yyyyMMdd in the device's time zone.
	 */
	private static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static String getBase64EncodedPublicKey() {
		return BASE64_ENCODED_PUBLIC_KEY;
	}

}
