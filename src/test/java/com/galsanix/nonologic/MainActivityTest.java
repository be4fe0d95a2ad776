/*
 * Builds MainActivity afresh for each check and inspects what start-up leaves behind: the visible
 * menu, stored preferences, and the app's files compared byte for byte with the puzzles asset
 * folder. Upgrades are simulated by writing an older version number into the app preferences
 * before the next launch. For the oldest versions, files in the earlier format are written as
 * well.
 */
package com.galsanix.nonologic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.MyAppPreferences;
import com.galsanix.preference.UserPreference;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** Start-up: main menu, copy of the built-in puzzles, upgrade paths and Back to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Robolectric's application; its files dir is empty at the start of each test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheMenuWithRegisterAsGuestAndThenGreetsAStoredGuest()
	{
		MainActivity main = launch();
		TextView register = (TextView)main.findViewById(R.id.registerAsGuest);
		assertEquals(View.VISIBLE, register.getVisibility());
		assertEquals("Register as guest", register.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.fbSummary).getVisibility());
		for (int id : new int[] { R.id.openPuzzle, R.id.myPuzzles, R.id.sharedPuzzles, R.id.shoppingButton })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

		// A stored user name swaps the register link for the welcome summary on the next launch.
		UserPreference.saveUsername(app, "Ann");
		main = launch();
		assertEquals(View.GONE, main.findViewById(R.id.registerAsGuest).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fbSummary).getVisibility());
		assertEquals("Welcome, Ann", ((TextView)main.findViewById(R.id.welcomeTextView)).getText().toString());
	}

	@Test
	public void firstLaunchCopiesTheBuiltInPuzzlesAndASecondLaunchCopiesNothing() throws IOException
	{
		String[] assets = app.getAssets().list("puzzles");
		assertTrue(assets.length > 0);
		assertEquals(0, app.fileList().length);
		launch();
		for (String name : assets)
			assertArrayEquals(name, asset(name), file(name));

		// Changes a second launch must keep: a record on 1.pzn and a deleted 2.pzn.
		markSolved("1.pzn", 4321);
		new File(app.getFilesDir(), "2.pzn").delete();
		launch();
		assertEquals(4321, PuzzleBean.getFromFile(app, "1.pzn").getLocalRecord());
		assertFalse(new File(app.getFilesDir(), "2.pzn").exists());
		// After every start-up shown here the stored version is 16.
		assertEquals(16, MyAppPreferences.getOldVersion(app));
	}

	@Test
	public void upgradeFrom13KeepsThePuzzlesAndFrom15GainsOnlyTheMissingOnes() throws IOException
	{
		launch();
		markSolved("1.pzn", 4321);
		new File(app.getFilesDir(), "2.pzn").delete();
		// From version 13 the puzzles are left as they are, so 2.pzn stays missing.
		storeVersion(13);
		launch();
		assertFalse(new File(app.getFilesDir(), "2.pzn").exists());
		assertEquals(16, MyAppPreferences.getOldVersion(app));

		// From version 15 the missing 2.pzn is copied again, while 1.pzn keeps its record.
		storeVersion(15);
		launch();
		assertArrayEquals(asset("2.pzn"), file("2.pzn"));
		assertEquals(4321, PuzzleBean.getFromFile(app, "1.pzn").getLocalRecord());
		assertEquals(16, MyAppPreferences.getOldVersion(app));
	}

	@Test
	public void upgradeFrom7To12CarriesTimesOverAndBelow7DropsThem() throws IOException
	{
		String[] assets = app.getAssets().list("puzzles");
		// Each built-in puzzle but 55.pzn gets an old-format file under the name getOldFileName
		// gives it, whose last field, 12345, is expected to become its record.
		for (String name : assets)
			if (!name.equals("55.pzn"))
				write(new Gson().fromJson(new String(asset(name), "UTF-8"), PuzzleBean.class).getOldFileName(), "old/5/5/12345");
		// Besides these: one file in the same format under a name no built-in puzzle uses, and
		// files that are not puzzles, one of them empty.
		write("1021_swan", "swan/5/5/54321");
		write("notes", "not a puzzle");
		write("notes.txt", "not a puzzle");
		write("empty", "");
		app.getSharedPreferences("GameNormalActivity", Context.MODE_PRIVATE).edit().putInt("x", 1).commit();
		// The game's preference file sits in shared_prefs, beside the files dir.
		File gamePrefs = new File(app.getFilesDir(), "../shared_prefs/GameNormalActivity.xml");
		assertTrue(gamePrefs.exists());
		storeVersion(10);
		launch();
		assertFalse(new File(app.getFilesDir(), "1021_swan").exists());
		// Start-up from version 10 deletes the odd-named old file and the game's preference file.
		assertFalse(gamePrefs.exists());
		for (String name : assets)
		{
			PuzzleBean p = PuzzleBean.getFromFile(app, name);
			// Each puzzle with an old file ends solved with record 12345; 55.pzn, which had none,
			// stays unsolved with record 0.
			assertEquals(name, !name.equals("55.pzn"), p.isSolved());
			assertEquals(name, name.equals("55.pzn") ? 0 : 12345, p.getLocalRecord());
		}
		assertEquals(2, LockPreferences.getCurrentLevel(app));

		write("1021_swan", "swan/5/5/12345");
		write("u_mine.pzu", "{}");
		// From version 5 the old times are dropped: each built-in puzzle is copied fresh and the
		// lock level is 0, while the .pzu user file keeps its bytes.
		storeVersion(5);
		launch();
		assertFalse(new File(app.getFilesDir(), "1021_swan").exists());
		assertArrayEquals("{}".getBytes("UTF-8"), file("u_mine.pzu"));
		for (String name : assets)
			assertArrayEquals(name, asset(name), file(name));
		assertEquals(0, LockPreferences.getCurrentLevel(app));
		assertEquals(16, MyAppPreferences.getOldVersion(app));
	}

	@Test
	public void backTwiceWithinTheDelayLeavesAndOnceDoesNot()
	{
		MainActivity main = launch();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		// Waiting the whole delay lets the first press expire, so the next press is again only a
		// first one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.ON_EXIT_DELAY));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// This press comes 1000 ms before the delay runs out, so it counts as the second and
		// finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.ON_EXIT_DELAY - 1000));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	private MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void storeVersion(int version)
	{
		// Writes the version straight into the preferences so the next launch acts as an upgrade
		// from it.
		app.getSharedPreferences("my_app_preferences", Context.MODE_PRIVATE).edit().putInt("version", version).commit();
	}

	private void markSolved(String name, long record)
	{
		PuzzleBean p = PuzzleBean.getFromFile(app, name);
		p.setSolved(true);
		p.setLocalRecord(record);
		p.toFile(app);
	}

	private void write(String name, String text) throws IOException
	{
		FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private byte[] asset(String name) throws IOException
	{
		return read(app.getAssets().open("puzzles/" + name));
	}

	private byte[] file(String name) throws IOException
	{
		return read(app.openFileInput(name));
	}

	/**
	 * Copies the stream to its end in 1 KB chunks, then closes it.
	 */
	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
