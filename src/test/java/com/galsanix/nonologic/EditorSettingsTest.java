/*
 * Drives the My puzzles, editor, Settings and tutorial screens as a user would, chaining
 * activities by hand. A click records an intent, and open() takes that intent from the current
 * activity's shadow and builds the next activity from it. Editor cells are tapped with synthetic
 * touch events at each square's centre. Saved puzzles are read back from the app's files with
 * PuzzleBean.getFromFile. After spinner changes and dialog clicks, idle() runs the pending
 * main-looper work before results are checked.
 */
package com.galsanix.nonologic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsanix.customviews.Puzzle;
import com.galsanix.customviews.PuzzleAdapter;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.preference.MyAppPreferences;
import com.galsanix.preference.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * My puzzles (new, editor, Save as, Edit), Settings and the tutorial, through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSettingsTest
{
	/** New with a listed size and with a custom size (clamped to 5..40) opens the editor with that grid. */
	@Test
	public void newOpensEditorWithListedOrClampedCustomSize()
	{
		MyPuzzlesActivity myPuzzles = openMyPuzzles();
		Dialog dialog = openSizeDialog(myPuzzles);
		((Spinner)dialog.findViewById(R.id.selectSizeSpinner)).setSelection(4);
		// Runs the looper so the spinner's selection reaches its listener before accept reads the
		// chosen size.
		idle();
		dialog.findViewById(R.id.acceptButton).performClick();
		// Spinner entry 4 gives a grid of 10 rows by 15 columns.
		assertGrid(open(myPuzzles), 10, 15);

		dialog = openSizeDialog(myPuzzles);
		((CheckBox)dialog.findViewById(R.id.customSizeCheckBox)).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.customViewsLayout).getVisibility());
		((EditText)dialog.findViewById(R.id.columnsEditText)).setText("55");
		// With 55 columns and no rows typed, accept neither closes the dialog nor starts the
		// editor.
		dialog.findViewById(R.id.acceptButton).performClick();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(myPuzzles).getNextStartedActivity());
		((EditText)dialog.findViewById(R.id.rowsEditText)).setText("3");
		dialog.findViewById(R.id.acceptButton).performClick();
		// The 3 rows rise to the minimum of 5 and the 55 columns fall to the maximum of 40.
		assertGrid(open(myPuzzles), 5, 40);
	}

	/** Drawing and Save as writes <userId>_<name>.pzu, which then lists under My puzzles. */
	@Test
	public void saveAsWritesUserFileListedUnderMyPuzzles()
	{
		MyPuzzlesActivity myPuzzles = openMyPuzzles();
		GameEditorActivity editor = newEditor(myPuzzles);
		// Cells 0 and 6 are row 0, columns 0 and 6 of the 10 x 10 grid, so the data starts
		// 1000001000 and the other 90 cells are 0.
		draw(editor, 0, 6);
		saveAs(editor, "Heart");
		String fileName = UserPreference.generateUserId() + "_Heart.pzu";
		PuzzleBean saved = PuzzleBean.getFromFile(editor, fileName);
		assertEquals("1000001000" + repeat('0', 90), saved.getData());
		assertEquals("Heart", saved.getLanguage("en"));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		myPuzzles.findViewById(R.id.editPuzzle).performClick();
		SelectPuzzleUser list = open(myPuzzles);
		ListView listView = (ListView)list.findViewById(R.id.puzzleList);
		// Only the one saved file is listed, under the edit title, since the list was opened
		// through the Edit button.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals(fileName, list.getAdapter().getFileName(0));
		assertEquals(list.getString(R.string.edit_puzzle), ((TextView)list.findViewById(R.id.header)).getText().toString());
	}

	/** Save as refuses an empty grid with its toast and asks before overwriting an existing name. */
	@Test
	public void saveAsRefusesEmptyGridAndAsksBeforeOverwriting()
	{
		MyPuzzlesActivity myPuzzles = openMyPuzzles();
		GameEditorActivity editor = newEditor(myPuzzles);
		saveAs(editor, "Empty");
		// An all-empty grid is refused with a toast before any file is written.
		assertEquals(editor.getString(R.string.the_puzzle_is_empty), ShadowToast.getTextOfLatestToast());
		File dir = editor.getFilesDir();
		assertFalse(new File(dir, UserPreference.generateUserId() + "_Empty.pzu").exists());

		draw(editor, 0);
		saveAs(editor, "Same");
		String fileName = UserPreference.generateUserId() + "_Same.pzu";
		// Cell 1 is added, so the grid now differs from the saved "Same": an accepted overwrite
		// turns 10000 into 11000.
		draw(editor, 1);
		saveAs(editor, "Same");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(editor.getString(R.string.do_yout_want_to_overwrite), shadowOf(ask).getMessage().toString());
		// Declining closes the question and leaves the old file, still starting 10000.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertTrue(PuzzleBean.getFromFile(editor, fileName).getData().startsWith("10000"));

		saveAs(editor, "Same");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(PuzzleBean.getFromFile(editor, fileName).getData().startsWith("11000"));
	}

	/** Edit reopens a saved puzzle in the editor with its cells. */
	@Test
	public void editReopensSavedPuzzleWithItsCells()
	{
		MyPuzzlesActivity myPuzzles = openMyPuzzles();
		GameEditorActivity editor = newEditor(myPuzzles);
		// Cells 2, 12 and 49 are row 0 column 2, row 1 column 2 and row 4 column 9.
		draw(editor, 2, 12, 49);
		saveAs(editor, "Dots");
		String data = PuzzleBean.getFromFile(editor, UserPreference.generateUserId() + "_Dots.pzu").getData();

		myPuzzles.findViewById(R.id.editPuzzle).performClick();
		SelectPuzzleUser list = open(myPuzzles);
		ListView listView = (ListView)list.findViewById(R.id.puzzleList);
		listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Clicking the first row starts the editor in edit mode for that file.
		assertTrue(intent.getBooleanExtra(GameEditorActivity.EXTRA_IS_EDITION, false));
		GameEditorActivity reopened = Robolectric.buildActivity(GameEditorActivity.class, intent).setup().get();
		PuzzleAdapter adapter = (PuzzleAdapter)((Puzzle)reopened.findViewById(R.id.puzzle)).getAdapter();
		// The reopened editor holds the saved cells, and its Save as field already holds the
		// puzzle's name.
		assertEquals(data, adapter.getCurrentPuzzleString(0));
		assertEquals("Dots", ((EditText)openSaveAs(reopened).findViewById(R.id.edicion_dialogo)).getText().toString());
	}

	/** Settings stores sound, zoom and colour scheme, and the game then uses them. */
	@Test
	public void settingsAreStoredAndUsedByTheGame()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		findText(main.getWindow().getDecorView(), main.getString(R.string.settings)).performClick();
		SettingsActivity settings = open(main);
		// Each click toggles a setting that starts on, so one click turns sound and zoom off.
		settings.findViewById(R.id.soundOnOff).performClick();
		settings.findViewById(R.id.zoomEnabled).performClick();
		((Spinner)settings.findViewById(R.id.selectColors)).setSelection(3);
		idle();
		assertFalse(MyAppPreferences.getSoundPreference(settings));
		assertFalse(MyAppPreferences.getZoomEnabledPreference(settings));
		assertEquals(3, MyAppPreferences.getPreferenceColors(settings));

		GameNormalActivity game = play(main);
		// A game started after this reads the stored settings: sound off, no zoom on double tap,
		// and a menu bar gradient from both colours of set 3.
		assertFalse(game.soundEnabled);
		assertFalse(doubleTap(game));
		int[] bar = ((GradientDrawable)((RelativeLayout)game.findViewById(R.id.menuBarLayout)).getBackground()).getColors();
		assertEquals(game.getResources().getColor(R.color.set03_menubar_start), bar[0]);
		assertEquals(game.getResources().getColor(R.color.set03_menubar_end), bar[1]);

		// A fresh Settings screen shows the stored values; clicking zoom again turns it on, and a
		// newly started game zooms.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((CheckBox)settings.findViewById(R.id.soundOnOff)).isChecked());
		assertEquals(3, ((Spinner)settings.findViewById(R.id.selectColors)).getSelectedItemPosition());
		settings.findViewById(R.id.zoomEnabled).performClick();
		assertTrue(doubleTap(play(main)));
	}

	/** Help opens the tutorial; it steps forward and back through its pages and the last returns to Settings. */
	@Test
	public void tutorialStepsThroughItsPagesAndReturnsToSettings()
	{
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.help).performClick();
		TutorialIntroActivity intro = open(settings);
		assertNotNull(findText(intro.getWindow().getDecorView(), intro.getString(R.string.tutorial_intro)));
		intro.findViewById(R.id.right).performClick();
		Activity page = open(intro);
		int[] firstTexts = { R.string.tutorial_tech1_1, R.string.tutorial_tech2_1, R.string.tutorial_tech3_1,
				R.string.tutorial_tech4_1, R.string.tutorial_tech5_1, R.string.tutorial_tech6_1,
				R.string.tutorial_tech7_1, R.string.tutorial_tech8_1 };
		// Walks all 8 technique pages: each shows its first text, and right finishes it and starts
		// the next. The loop stops on page 8 without clicking.
		for (int i = 0; i < 8; i++)
		{
			assertNotNull(findText(page.getWindow().getDecorView(), page.getString(firstTexts[i])));
			if (i == 7)
				break;
			page.findViewById(R.id.right).performClick();
			assertTrue(page.isFinishing());
			page = open(page);
		}
		// Right on the last page starts Settings with CLEAR_TOP, so the tutorial activities above
		// an existing Settings are removed.
		page.findViewById(R.id.right).performClick();
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Left on page 8 opens page 7 again.
		page.findViewById(R.id.left).performClick();
		Activity before = open(page);
		assertNotNull(findText(before.getWindow().getDecorView(), before.getString(R.string.tutorial_tech7_1)));
		// Built without an intent, a technique page's left button only finishes it and starts
		// nothing.
		Activity first = Robolectric.buildActivity(TutorialTechnicsActivity.class).setup().get();
		first.findViewById(R.id.left).performClick();
		assertTrue(first.isFinishing());
		assertNull(shadowOf(first).getNextStartedActivity());
		intro.findViewById(R.id.left).performClick();
		assertTrue(intro.isFinishing());
	}

	private static MyPuzzlesActivity openMyPuzzles()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myPuzzles).performClick();
		return open(main);
	}

	private static Dialog openSizeDialog(MyPuzzlesActivity myPuzzles)
	{
		myPuzzles.findViewById(R.id.createNew).performClick();
		idle();
		// Idling first lets the click's dialog show, so the latest dialog is the size dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static GameEditorActivity newEditor(MyPuzzlesActivity myPuzzles)
	{
		Dialog dialog = openSizeDialog(myPuzzles);
		((Spinner)dialog.findViewById(R.id.selectSizeSpinner)).setSelection(3);
		idle();
		dialog.findViewById(R.id.acceptButton).performClick();
		// Spinner entry 3 gives the 10 x 10 grid that draw() assumes.
		return open(myPuzzles);
	}

	private static Dialog openSaveAs(GameEditorActivity editor)
	{
		editor.findViewById(R.id.saveButton).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void saveAs(GameEditorActivity editor, String name)
	{
		// Any toast or overwrite question the accept causes is left for the caller to check.
		Dialog dialog = openSaveAs(editor);
		((EditText)dialog.findViewById(R.id.edicion_dialogo)).setText(name);
		dialog.findViewById(R.id.boton_aceptar_dialogo).performClick();
		idle();
	}

	private static GameNormalActivity play(MainActivity main)
	{
		// Opens built-in 1.pzn directly; MainActivity copies the built-in puzzles to the files dir
		// on start, and each caller has built one first.
		Intent intent = new Intent(main, GameNormalActivity.class).putExtra(GameActivity.EXTRA_FILE, "1.pzn");
		return Robolectric.buildActivity(GameNormalActivity.class, intent).setup().get();
	}

	/** Taps the puzzle cells of a 10 x 10 editor grid (given as row-major indices of the puzzle area). */
	private static void draw(GameEditorActivity editor, int... cells)
	{
		Puzzle puzzle = (Puzzle)editor.findViewById(R.id.puzzle);
		for (int cell : cells)
		{
			// Children run row by row, 11 per row (one clue column and 10 cells) below one header
			// row, so grid cell c is child (c / 10 + 1) * 11 + c % 10 + 1. For example, cell 12 is
			// child 25.
			View square = puzzle.getChildAt((cell / 10 + 1) * 11 + cell % 10 + 1);
			// Down and up 10 ms apart on the same square make one tap; idle() then lets the puzzle
			// apply it.
			long t = SystemClock.uptimeMillis();
			touch(puzzle, square, t, MotionEvent.ACTION_DOWN);
			touch(puzzle, square, t + 10, MotionEvent.ACTION_UP);
			idle();
		}
	}

	/** Double taps a cell of the game; answers whether the grid zoomed. */
	private static boolean doubleTap(GameNormalActivity game)
	{
		Puzzle puzzle = (Puzzle)game.findViewById(R.id.puzzle);
		// With children laid out row by row, the second-to-last child is a cell of the bottom row,
		// not a clue.
		View square = puzzle.getChildAt(puzzle.getChildCount() - 2);
		long t = SystemClock.uptimeMillis();
		touch(puzzle, square, t, MotionEvent.ACTION_DOWN);
		touch(puzzle, square, t + 10, MotionEvent.ACTION_UP);
		// The second tap starts 100 ms after the first, well within Android's default double-tap
		// timeout.
		touch(puzzle, square, t + 100, MotionEvent.ACTION_DOWN);
		touch(puzzle, square, t + 110, MotionEvent.ACTION_UP);
		return puzzle.isZoomEnabled();
	}

	private static void touch(Puzzle puzzle, View square, long time, int action)
	{
		// The square's left and top are relative to the puzzle, so this centre is in the puzzle's
		// own coordinates, as dispatchTouchEvent expects.
		float x = square.getLeft() + square.getWidth() / 2f;
		float y = square.getTop() + square.getHeight() / 2f;
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	private static void assertGrid(GameEditorActivity editor, int rows, int columns)
	{
		PuzzleAdapter adapter = (PuzzleAdapter)((Puzzle)editor.findViewById(R.id.puzzle)).getAdapter();
		// Clue margins are subtracted from the adapter's full size to get the grid's size, and a
		// new grid must be all 0.
		assertEquals(rows, adapter.getVerticalCells() - adapter.getHeaderCells());
		assertEquals(columns, adapter.getHorizontalCells() - adapter.getSideCells());
		assertEquals(repeat('0', rows * columns), adapter.getCurrentPuzzleString(0));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from)
	{
		// Fails when the last click started nothing; otherwise it builds and sets up the started
		// class with that very intent, so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		try
		{
			Class<T> type = (Class<T>)Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private static View findText(View view, String text)
	{
		// Depth-first search of the view tree for a TextView with exactly this text; returns null
		// if there is none.
		if (view instanceof TextView && text.equals(((TextView)view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = findText(((ViewGroup)view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String repeat(char c, int count)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++)
			text.append(c);
		return text.toString();
	}

	private static void idle()
	{
		// Runs every task already queued on the main looper, such as posted selection callbacks
		// and dialog shows.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
