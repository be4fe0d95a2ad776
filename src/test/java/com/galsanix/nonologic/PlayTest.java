/*
 * Robolectric tests that drive the puzzle screens end to end. Each test writes puzzle files into
 * the app's private storage, then walks from screen to screen: open() takes the intent a screen
 * just started, checks its target class and builds that activity from it. Touches, menu items and
 * dialog buttons are simulated on the views, and idle() moves the main looper's clock so delayed
 * work and the game chronometer advance. A server is started before each test and stopped after
 * it. The sent field carries the last captured intent from open() to the assertions that read its
 * extras or hand back results.
 */
package com.galsanix.nonologic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsanix.customviews.Puzzle;
import com.galsanix.customviews.PuzzleAdapter;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Playing (puzzle menu, lists, game, result screens), each case run through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	/**
	 * A 5x5 solution in row-major order (row = index / 5), so only the five cells of the first row
	 * are '1'.
	 */
	private static final String ROW0 = "1111100000000000000000000";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Started fresh in setUp and stopped in tearDown, so puzzles a test adds to it do not reach
	 * the next test.
	 */
	private GameServerStandIn server;
	/**
	 * Overwritten by every open() call, so a test that needs an earlier intent copies it into a
	 * local first.
	 */
	private Intent sent;

	@Before
	public void setUp() throws Exception
	{
		server = AppTestSupport.startServer(app);
	}

	/**
	 * Static notification listeners outlive the activities, so they are reset to null to keep one
	 * test's screens from receiving another test's callbacks.
	 */
	@After
	public void tearDown()
	{
		server.stop();
		PuzzleMenuActivity.setOnNotificationReceived(null);
		SelectPuzzleFriend.setOnNotificationReceived(null);
	}

	/**
	 * Tiles follow a fixed order in this test: 0 built-ins, 1 user (.pzu), 2 a source with no
	 * files written, 3 friend (.pzf), 4 the purchase entry.
	 */
	@Test
	public void menuCountsSolvedAndTotalPerSourceAndFlagsNewFriendPuzzles() throws Exception
	{
		puzzle("1_a.pzu", "A", ROW0, true);
		puzzle("1_b.pzu", "B", ROW0, false);
		puzzle("7.pzf", "F", ROW0, false);
		PuzzleMenuActivity menu = openMenu().get();
		// No built-in puzzle is solved yet, so tile 0 reads "0 / N", where N is every .pzn file
		// with source 0.
		assertEquals("0 / " + builtIns(0).size(), tile(menu, 0));
		assertEquals("1 / 2", tile(menu, 1));
		assertEquals("0 / 0", tile(menu, 2));
		assertEquals("0 / 1", tile(menu, 3));
		// The friend tile holds one unsolved puzzle and shows the small icon, while the user tile,
		// which also has an unsolved puzzle, keeps it hidden.
		assertEquals(View.VISIBLE, tileView(menu, 3).findViewById(R.id.littleIcon).getVisibility());
		assertEquals(View.INVISIBLE, tileView(menu, 1).findViewById(R.id.littleIcon).getVisibility());
		assertEquals(app.getString(R.string.more), tile(menu, 4));
		// An empty source starts no screen; it only shows a toast.
		clickTile(menu, 2);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(app.getString(R.string.there_are_not_puzzles), ShadowToast.getTextOfLatestToast());
		// Every .pzn file whose source is not 0 is removed, and the menu is then built again from
		// what remains on disk.
		for (String file : app.fileList())
			if (file.endsWith(".pzn") && PuzzleBean.getFromFile(app, file).getSource() != 0)
				app.deleteFile(file);
		menu = openMenu().get();
		clickTile(menu, 4);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// No game has been left in this test, so Continue stays disabled.
		assertFalse(menu.findViewById(R.id.continuePuzzle).isEnabled());
	}

	/**
	 * The built-in list opens on group 1. Star 2 unlocks after 30 level-one solves and star 3
	 * after 20 level-two solves; pressing a locked star only shows a toast and leaves its toggle
	 * unchecked.
	 */
	@Test
	public void builtInListFiltersByStarsAndSolvingUnlocksTheNextStars() throws Exception
	{
		PuzzleMenuActivity menu = openMenu().get();
		clickTile(menu, 0);
		SelectPuzzleNonologic list = open(menu, SelectPuzzleNonologic.class).get();
		assertEquals(builtIns(1).size(), rows(list).getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.star2_lock).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.star3_lock).getVisibility());
		list.findViewById(R.id.star2).performClick();
		assertEquals(String.format(app.getString(R.string.solve_at_least_n_puzzles_from_level_one), 30),
				ShadowToast.getTextOfLatestToast());
		assertEquals(builtIns(1).size(), rows(list).getCount());
		assertFalse(((ToggleButton) list.findViewById(R.id.star2)).isChecked());

		// Every group-1 puzzle except the first row is marked solved on disk, and the last one is
		// solved through the game, so the unlock comes from finishing a real game.
		solveAllButFirstRowThenItThroughTheGame(list, 1);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.level_2_unlocked)));
		// Lets the rebuilt rows lay out before their miniatures are measured.
		idle(0);
		// A 5x5 miniature has 25 child views, and each must be laid out at its measured width,
		// which must be non-zero.
		ViewGroup miniature = (ViewGroup) rows(list).getChildAt(0).findViewById(R.id.miniatureView1);
		assertEquals(25, miniature.getChildCount());
		for (int i = 0; i < miniature.getChildCount(); i++)
			assertEquals(miniature.getChildAt(i).getWidth(), miniature.getChildAt(i).getMeasuredWidth());
		assertTrue(miniature.getChildAt(0).getWidth() > 0);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.star2_lock).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.star3_lock).getVisibility());
		list.findViewById(R.id.star2).performClick();
		assertEquals(builtIns(2).size(), rows(list).getCount());
		list.findViewById(R.id.star3).performClick();
		// Star 3 is still locked, so the row count stays at group 2 and the level-two toast
		// appears instead.
		assertEquals(builtIns(2).size(), rows(list).getCount());
		assertEquals(String.format(app.getString(R.string.solve_at_least_n_puzzles_from_level_two), 20),
				ShadowToast.getTextOfLatestToast());

		solveAllButFirstRowThenItThroughTheGame(list, 2);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.level_3_unlocked)));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.star3_lock).getVisibility());
		list.findViewById(R.id.star3).performClick();
		assertEquals(builtIns(3).size(), rows(list).getCount());
		// Solving through the list sets RESULT_OK, which the menu uses to recount.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	/**
	 * Follows a solve from the built-in list through the game to the result screen, then hands
	 * results back up to the menu.
	 */
	@Test
	public void solvingAPuzzleSavesTheRecordOpensTheResultAndTheMenuRecounts() throws Exception
	{
		PuzzleMenuActivity menu = openMenu().get();
		int total = builtIns(0).size();
		clickTile(menu, 0);
		ActivityController<SelectPuzzleNonologic> list = open(menu, SelectPuzzleNonologic.class);
		// Kept before sent is overwritten, so the menu can later receive a result for this exact
		// intent.
		Intent listIntent = sent;
		// Taken before the game starts; after the game is destroyed the count must return to this
		// value.
		int boundServices = shadowOf((Application) app).getBoundServiceConnections().size();
		clickRow(list.get(), 0);
		ActivityController<GameNormalActivity> game = open(list.get(), GameNormalActivity.class);
		Intent gameIntent = sent;
		String file = gameIntent.getStringExtra(GameActivity.EXTRA_FILE);
		// Ten seconds pass on the chronometer before the taps, so the saved record is at least
		// 10000 ms.
		idle(10000);
		solve(game.get());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.congratulations)));
		PuzzleBean saved = PuzzleBean.getFromFile(app, file);
		assertTrue(saved.isSolved());
		assertTrue(saved.getLocalRecord() >= 10000);
		// The result screen starts only after ON_SOLVED_DELAY has passed on the looper.
		idle(GameNormalActivity.ON_SOLVED_DELAY);
		ActivityController<PuzzleSolvedNonologic> result = open(game.get(), PuzzleSolvedNonologic.class);
		// On a first solve the time shown and the best time are both this record, formatted with
		// decimals.
		assertEquals(saved.getLocalRecord(), sent.getLongExtra("time", 0));
		String time = MyChronometer.formatMillisWithDecimals(saved.getLocalRecord());
		assertEquals(time, text(result.get(), R.id.time));
		assertEquals(time, text(result.get(), R.id.bestTime));
		assertEquals(View.VISIBLE, result.get().findViewById(R.id.achievementImage).getVisibility());

		// Screens are closed top first, then each result is delivered by hand to the screen below,
		// as the platform would in onActivityResult.
		leave(result);
		leave(game);
		assertEquals(boundServices, shadowOf((Application) app).getBoundServiceConnections().size());
		shadowOf(list.get()).receiveResult(gameIntent, Activity.RESULT_OK, null);
		leave(list);
		shadowOf(menu).receiveResult(listIntent, shadowOf(list.get()).getResultCode(), null);
		idle(0);
		assertEquals("1 / " + total, tile(menu, 0));
	}

	/**
	 * Penalty arithmetic: each Check and each granted hint adds 30000 ms. Check, hint 1, Check,
	 * then hints 2 to 5 make seven penalties, so the clock reaches time + 210000. The sixth hint
	 * is refused and adds nothing.
	 */
	@Test
	public void checkPenalizesHintsStopAtFiveUndoAndResetClear() throws Exception
	{
		puzzle("1_a.pzu", "A", ROW0, false);
		GameNormalActivity game = Robolectric.buildActivity(GameNormalActivity.class,
				new Intent(app, GameNormalActivity.class).putExtra(GameActivity.EXTRA_FILE, "1_a.pzu")).setup().get();
		idle(5000);
		// Cell 5 is row 1, column 0, which ROW0 leaves empty, so filling it is one fault. The
		// clock reads 5000 + 400 from the idle in drag(), hence 5400.
		tap(game, 5);
		long time = chrono(game).getMsElapsed();
		near(5400, time);
		// The Check penalty is added at once, and the dialog title counts the faults, here 1.
		shadowOf(game).clickMenuItem(R.id.check);
		near(time + 30000, chrono(game).getMsElapsed());
		assertEquals("1" + app.getString(R.string.faults_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The first hint rewrites the faulty cell 5 to '2', the same value buttonColor3 writes
		// further down, and the next Check then finds no faults.
		shadowOf(game).clickMenuItem(R.id.hint);
		assertEquals('2', cells(game).charAt(5));
		near(time + 60000, chrono(game).getMsElapsed());
		shadowOf(game).clickMenuItem(R.id.check);
		assertEquals(app.getString(R.string.everything_is_well), ShadowToast.getTextOfLatestToast());
		for (int i = 2; i <= 5; i++)
		{
			shadowOf(game).clickMenuItem(R.id.hint);
			assertTrue(ShadowToast.showedToast(app.getString(R.string.hint) + ": " + i + "/5"));
		}
		// After the fifth hint the latest toast already says no hints are left.
		assertEquals(app.getString(R.string.you_have_no_hints), ShadowToast.getTextOfLatestToast());
		String before = cells(game);
		// A hint past five changes no cell.
		shadowOf(game).clickMenuItem(R.id.hint);
		assertEquals(before, cells(game));
		near(time + 7 * 30000, chrono(game).getMsElapsed());
		assertEquals(app.getString(R.string.hint) + " 5/5", infoHints(game));

		// The first empty cell is taken from the grid string after all hints, so the tap below
		// lands on a cell that still reads '0'.
		int empty = before.indexOf('0');
		game.findViewById(R.id.buttonColor3).performClick();
		tap(game, empty);
		assertEquals('2', cells(game).charAt(empty));
		game.findViewById(R.id.buttonUndo).performClick();
		assertEquals(before, cells(game));

		// Reset empties all 25 cells, puts the chronometer back near 0 and sets the hint count to
		// 0/5.
		shadowOf(game).clickMenuItem(R.id.reset);
		assertEquals("0000000000000000000000000", cells(game));
		near(0, chrono(game).getMsElapsed());
		assertEquals(app.getString(R.string.hint) + " 0/5", infoHints(game));
	}

	/**
	 * A game left with Back is saved as the one to continue, and the menu then enables Continue.
	 */
	@Test
	public void aLeftGameContinuesFromTheMenuWithItsCellsAndTime() throws Exception
	{
		puzzle("1_a.pzu", "A", ROW0, false);
		ActivityController<PuzzleMenuActivity> menu = openMenu();
		assertFalse(menu.get().findViewById(R.id.continuePuzzle).isEnabled());
		clickTile(menu.get(), 1);
		ActivityController<SelectPuzzleUser> list = open(menu.get(), SelectPuzzleUser.class);
		clickRow(list.get(), 0);
		ActivityController<GameNormalActivity> game = open(list.get(), GameNormalActivity.class);
		// The menu is paused and stopped while the game covers it, then restarted once the game
		// and list are closed, so it reads the saved state on return.
		menu.pause().stop();
		// Expected time 7800 = 7000 idle + 400 from the drag + 400 from the tap, since drag()
		// idles 400 ms before each gesture.
		idle(7000);
		drag(game.get(), 0, 3);
		tap(game.get(), 6);
		leave(game);
		leave(list);
		menu.restart().start().resume();

		View cont = menu.get().findViewById(R.id.continuePuzzle);
		assertTrue(cont.isEnabled());
		cont.performClick();
		GameNormalActivity again = open(menu.get(), GameNormalActivity.class).get();
		assertTrue(sent.getBooleanExtra(GameNormalActivity.EXTRA_IS_CONTINUATION, false));
		// The drag from cell 0 to cell 3 fills cells 0 to 3, and the tap fills cell 6.
		assertEquals("1111001000000000000000000", cells(again));
		near(7800, chrono(again).getMsElapsed());
	}

	/**
	 * Long-pressing a row opens a two-item menu whose item 1 is Delete, and Delete then asks for
	 * confirmation. Negative keeps the file and the row; Positive removes both and sets RESULT_OK.
	 */
	@Test
	public void deletingAUserPuzzleAsksFirstAndCancelKeepsIt() throws Exception
	{
		puzzle("1_a.pzu", "A", ROW0, false);
		puzzle("1_b.pzu", "B", "0000011111000000000000000", false);
		SelectPuzzleUser list = Robolectric.buildActivity(SelectPuzzleUser.class,
				new Intent(app, SelectPuzzleUser.class).putExtra("openPuzzleMode", 1)).setup().get();
		// Read before any deletion, so the check after it refers to the same file.
		String file = list.adapter.getFileName(0);
		AlertDialog menu = contextMenu(list, 0);
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(1);
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(app.getFileStreamPath(file).exists());
		assertEquals(2, rows(list).getCount());

		shadowOf(contextMenu(list, 0)).clickOnItem(1);
		idle(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.are_yout_sure_you_want_to_delete_the_puzzle), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(app.getFileStreamPath(file).exists());
		assertEquals(1, rows(list).getCount());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	/**
	 * The list stays open over the menu while rows are deleted from it; each pause/resume makes
	 * the menu read the Continue state again.
	 */
	@Test
	public void deletingTheLeftPuzzleDisablesContinueAndDeletingAnotherKeepsIt() throws Exception
	{
		puzzle("1_a.pzu", "A", ROW0, false);
		puzzle("1_b.pzu", "B", ROW0, false);
		ActivityController<PuzzleMenuActivity> menu = openMenu();
		clickTile(menu.get(), 1);
		SelectPuzzleUser list = open(menu.get(), SelectPuzzleUser.class).get();
		String left = list.adapter.getFileName(0);
		// Row 0 is the puzzle that becomes the left game; tapping cell 6 gives it saved progress
		// before Back.
		clickRow(list, 0);
		ActivityController<GameNormalActivity> game = open(list, GameNormalActivity.class);
		tap(game.get(), 6);
		leave(game);
		View cont = menu.get().findViewById(R.id.continuePuzzle);

		// Deleting the other puzzle keeps the left game, so Continue stays enabled.
		delete(list, 1);
		menu.pause().resume();
		assertTrue(cont.isEnabled());
		// With row 1 gone, row 0 is still the left puzzle, and deleting it turns Continue off.
		delete(list, 0);
		assertFalse(app.getFileStreamPath(left).exists());
		menu.pause().resume();
		assertFalse(cont.isEnabled());
	}

	/**
	 * The four list screens are checked one after another. The built-in menu has 1 item (Info
	 * only), and the user, downloaded and friend menus have 2 items each.
	 */
	@Test
	public void infoShowsTheDetailsOfEachKindOfPuzzle() throws Exception
	{
		openMenu();
		// The server gets the puzzle first because the file name and remote id both use the id it
		// returns.
		long id = server.addPuzzle(0, "Boat", "ann", "", 5, 5, ROW0);
		PuzzleBean downloaded = puzzle(id + ".pzd", "Boat", ROW0, false);
		downloaded.setAuthor("ann");
		downloaded.setRemoteId(id);
		// The bean is written again because author and remote id were set after puzzle() had
		// already saved it.
		downloaded.toFile(app);
		puzzle("1_a.pzu", "Mine", ROW0, false);
		PuzzleBean gift = puzzle("7.pzf", "Gift", ROW0, false);
		gift.setAuthor("bob");
		gift.toFile(app);

		// Built-in puzzles show their English name, their size and a difficulty rating, and hide
		// the hints row.
		PuzzleBean first = PuzzleBean.getFromFile(app, info(SelectPuzzleNonologic.class, 1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(first.getLanguage("en"), text(dialog, R.id.name));
		assertEquals(first.getSize(), text(dialog, R.id.size));
		assertEquals(1f, ((RatingBar) dialog.findViewById(R.id.difficulty)).getRating(), 0f);
		assertEquals(View.GONE, dialog.findViewById(R.id.hints).getVisibility());

		// An unsolved user puzzle shows "--:--" as its record.
		info(SelectPuzzleUser.class, 2);
		assertEquals("Mine", text(ShadowDialog.getLatestDialog(), R.id.name));
		assertEquals("5 x 5", text(ShadowDialog.getLatestDialog(), R.id.size));
		assertEquals("--:--", text(ShadowDialog.getLatestDialog(), R.id.recordTime));

		info(SelectPuzzleInternet.class, 2);
		final Dialog web = ShadowDialog.getLatestDialog();
		assertEquals("Boat", text(web, R.id.name));
		assertEquals("ann", text(web, R.id.author));
		// The world record is filled in once the server answers, so the looper runs until the text
		// reads "--:--".
		AppTestSupport.idleUntil(() -> "--:--".equals(text(web, R.id.worldRecord)));
		assertEquals(View.VISIBLE, web.findViewById(R.id.ratingHeart).getVisibility());

		info(SelectPuzzleFriend.class, 2);
		assertEquals("Gift", text(ShadowDialog.getLatestDialog(), R.id.name));
		assertEquals("bob", text(ShadowDialog.getLatestDialog(), R.id.author));
	}

	/**
	 * Each kind of file opens its own result screen class: .pzf opens the friend screen, .pzu the
	 * user screen and .pzd the Internet screen. Sharing is then tried on the last one.
	 */
	@Test
	public void eachKindOfPuzzleOpensItsOwnResultScreen() throws Exception
	{
		puzzle("7.pzf", "Gift", ROW0, false);
		puzzle("1_a.pzu", "Mine", ROW0, false);
		String boat = server.addPuzzle(0, "Boat", "ann", "", 5, 5, ROW0) + ".pzd";
		puzzle(boat, "Boat", ROW0, false);
		String[] files = { "7.pzf", "1_a.pzu", boat };
		Class<?>[] screens = { PuzzleSolvedFriend.class, PuzzleSolvedUser.class, PuzzleSolvedInternet.class };
		Activity result = null;
		for (int i = 0; i < files.length; i++)
		{
			GameNormalActivity game = Robolectric.buildActivity(GameNormalActivity.class,
					new Intent(app, GameNormalActivity.class).putExtra(GameActivity.EXTRA_FILE, files[i])).setup().get();
			solve(game);
			// Same delay as in the solving test before the result screen can be captured.
			idle(GameNormalActivity.ON_SOLVED_DELAY);
			result = open(game, screens[i].asSubclass(Activity.class)).get();
			long record = PuzzleBean.getFromFile(app, files[i]).getLocalRecord();
			assertEquals(MyChronometer.formatMillisWithDecimals(record), text(result, R.id.time));
		}

		// Share hands the picked app a screenshot of the result: a light picture with dark text.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				AppTestSupport.sendingApp("org.example.mail", "Mail"));
		// The share control is taken as the last child of the parent that holds sharedLayout.
		ViewGroup root = (ViewGroup) result.findViewById(R.id.sharedLayout).getParent();
		root.getChildAt(root.getChildCount() - 1).performClick();
		// Item 0 of the chooser dialog is the only app registered above for ACTION_SEND.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shared = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		Bitmap picture = BitmapFactory.decodeFile(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		int light = 0, dark = 0;
		for (int x = 0; x < picture.getWidth(); x++)
			for (int y = 0; y < picture.getHeight(); y++)
			{
				int pixel = picture.getPixel(x, y);
				// Brightness is the sum of R, G and B, from 0 to 765. White (765) counts as light
				// above 600, and black (0) counts as dark below 200.
				int brightness = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
				light += brightness > 600 ? 1 : 0;
				dark += brightness < 200 ? 1 : 0;
			}
		// Over half the pixels are light and more than 20 are dark.
		assertTrue(light > picture.getWidth() * picture.getHeight() / 2);
		assertTrue(dark > 20);
	}

	// ---------------------------------------------------------------- helpers

	/** Opens Info from the context menu of the first row of the list; returns that row's file. */
	private String info(Class<? extends SelectPuzzleActivity> screen, int menuItems)
	{
		// openPuzzleMode 1 is the extra that all four list screens receive here.
		SelectPuzzleActivity list = Robolectric.buildActivity(screen,
				new Intent(app, screen).putExtra("openPuzzleMode", 1)).setup().get();
		AlertDialog menu = contextMenu(list, 0);
		assertEquals(menuItems, menu.getListView().getCount());
		assertEquals(app.getString(R.string.info), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return list.adapter.getFileName(0);
	}

	private void solveAllButFirstRowThenItThroughTheGame(SelectPuzzleNonologic list, int group) throws Exception
	{
		// The first row's file is the one left unsolved, so that the game can finish the group.
		String left = list.adapter.getFileName(0);
		// Beans are read fresh from disk, and each one is saved over its own file as solved with a
		// 20000 ms record.
		for (PuzzleBean bean : builtIns(group))
			if (!bean.getFileName().equals(left))
			{
				bean.setSolved(true);
				bean.setLocalRecord(20000);
				bean.toFile(app);
			}
		// The game is built from the intent the list started, so it opens the same file.
		clickRow(list, 0);
		Intent gameIntent = shadowOf(list).getNextStartedActivity();
		ActivityController<GameNormalActivity> game = Robolectric.buildActivity(GameNormalActivity.class, gameIntent).setup();
		solve(game.get());
		leave(game);
		// The game's result code reaches the list as it would from onActivityResult; the unlock
		// toast is checked after this.
		shadowOf(list).receiveResult(gameIntent, shadowOf(game.get()).getResultCode(), null);
	}

	private ActivityController<PuzzleMenuActivity> openMenu()
	{
		// Each call builds a new MainActivity, so menus opened twice in one test are separate
		// instances.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.openPuzzle).performClick();
		return open(main, PuzzleMenuActivity.class);
	}

	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen)
	{
		// getNextStartedActivity removes the intent from the queue and returns null when none is
		// left, so each started screen can be opened only once.
		sent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned screen is already visible.
		return Robolectric.buildActivity(screen, sent).setup();
	}

	private static void leave(ActivityController<? extends Activity> screen)
	{
		// Back must finish the screen; the lifecycle is then driven to destroy so pause, stop and
		// destroy callbacks run before later checks.
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	private PuzzleBean puzzle(String file, String name, String data, boolean solved)
	{
		// Every puzzle here is 5x5, and the extension of the file name decides which list it
		// belongs to.
		PuzzleBean bean = PuzzleBean.getBlank(app, 5, 5);
		bean.setLanguage("en", name);
		bean.setData(data);
		bean.setSolved(solved);
		// The bean is written at once and also returned, so callers can change fields and write it
		// again.
		bean.setFileName(file);
		bean.toFile(app);
		return bean;
	}

	private ArrayList<PuzzleBean> builtIns(int group)
	{
		ArrayList<PuzzleBean> beans = new ArrayList<PuzzleBean>();
		// Scans storage on every call, so puzzles saved earlier in a test count as solved here.
		// Group 0 means every group.
		for (String file : app.fileList())
			if (file.endsWith(".pzn"))
			{
				PuzzleBean bean = PuzzleBean.getFromFile(app, file);
				if (bean.getSource() == 0 && (group == 0 || bean.getPuzzleGroup() == group))
					beans.add(bean);
			}
		return beans;
	}

	private static void idle(long ms)
	{
		// The clock moves by ms and every task due by then runs; 0 runs only the tasks already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View tileView(PuzzleMenuActivity menu, int position)
	{
		// The child index equals the adapter position only while the grid shows every tile
		// starting from position 0.
		return ((ViewGroup) menu.findViewById(R.id.listview)).getChildAt(position);
	}

	private static String tile(PuzzleMenuActivity menu, int position)
	{
		return ((TextView) tileView(menu, position).findViewById(R.id.text)).getText().toString();
	}

	private static void clickTile(PuzzleMenuActivity menu, int position)
	{
		AdapterView<?> tiles = (AdapterView<?>) menu.findViewById(R.id.listview);
		// The item id passed is the position itself.
		tiles.performItemClick(tileView(menu, position), position, position);
	}

	private static ListView rows(Activity list)
	{
		return (ListView) list.findViewById(R.id.puzzleList);
	}

	private static void clickRow(Activity list, int position)
	{
		rows(list).performItemClick(rows(list).getChildAt(position), position, position);
	}

	private static AlertDialog contextMenu(Activity list, int position)
	{
		// The idle lets the long-press dialog show before it is read back as the latest dialog.
		rows(list).getChildAt(position).performLongClick();
		idle(0);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void delete(Activity list, int position)
	{
		shadowOf(contextMenu(list, position)).clickOnItem(1);
		idle(0);
		// Item 1 is Delete, and Positive confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static PuzzleAdapter grid(Activity game)
	{
		return (PuzzleAdapter) ((Puzzle) game.findViewById(R.id.puzzle)).getAdapter();
	}

	private static String cells(Activity game)
	{
		// Returns one character per cell in the same row-major order as the solution; '0' marks an
		// empty cell.
		return grid(game).getCurrentPuzzleString(1);
	}

	/** Puts the finger down on one puzzle cell (index in the solution string) and lifts it on another. */
	private static void drag(Activity game, int from, int to) throws InterruptedException
	{
		// Every gesture, taps included, advances the clock 400 ms, and the time checks count that.
		idle(400);
		touch(game, MotionEvent.ACTION_DOWN, from);
		// A tap sends only DOWN and UP; a drag adds one MOVE on the target cell.
		if (to != from)
		{
			Thread.sleep(200);
			touch(game, MotionEvent.ACTION_MOVE, to);
		}
		touch(game, MotionEvent.ACTION_UP, to);
	}

	private static void tap(Activity game, int cell) throws InterruptedException
	{
		drag(game, cell, cell);
	}

	private static void touch(Activity game, int action, int cell)
	{
		// The puzzle view's children form a grid of width columns that also holds header rows and
		// side columns. Solution cell i sits at row headerCells + i / columns and column sideCells
		// + i % columns. With 5 columns, cell 6 maps to row headerCells + 1, column sideCells + 1.
		Puzzle puzzle = (Puzzle) game.findViewById(R.id.puzzle);
		PuzzleAdapter a = grid(game);
		int width = a.getHorizontalCells();
		int columns = width - a.getSideCells();
		View square = puzzle.getChildAt(width * (a.getHeaderCells() + cell / columns) + a.getSideCells() + cell % columns);
		long t = SystemClock.uptimeMillis();
		// The event hits the centre of the cell's child view, with down time and event time both
		// set to now.
		puzzle.dispatchTouchEvent(MotionEvent.obtain(t, t, action, square.getLeft() + square.getWidth() / 2f,
				square.getTop() + square.getHeight() / 2f, 0));
	}

	private static void solve(GameNormalActivity game) throws InterruptedException
	{
		// The solution comes from the file named in the game's intent, and only its '1' cells are
		// tapped.
		String data = PuzzleBean.getFromFile(game, game.getIntent().getStringExtra(GameActivity.EXTRA_FILE)).getData();
		for (int i = 0; i < data.length(); i++)
			if (data.charAt(i) == '1')
				tap(game, i);
		assertTrue(game.isSolved());
	}

	/** Equal within 0.2 s: the host's clock moves a few ms while views draw. */
	private static void near(long expected, long actual)
	{
		// The difference must be strictly under 200 ms.
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 200);
	}

	private static MyChronometer chrono(Activity game)
	{
		// Returns the first MyChronometer among the bar's direct children.
		ViewGroup bar = (ViewGroup) game.findViewById(R.id.menuBarLayout);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof MyChronometer)
				return (MyChronometer) bar.getChildAt(i);
		throw new AssertionError("no chronometer");
	}

	private static String infoHints(GameNormalActivity game)
	{
		shadowOf(game).clickMenuItem(R.id.info);
		Dialog info = ShadowDialog.getLatestDialog();
		String hints = text(info, R.id.hints);
		// The dialog is closed with OK, so later lookups of the latest dialog find new dialogs
		// rather than this one.
		info.findViewById(R.id.buttonOk).performClick();
		return hints;
	}
}
