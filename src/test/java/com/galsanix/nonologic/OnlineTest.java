/*
 * Runs the online features against a GameServerStandIn started for each test on a free local port;
 * its URL is saved as the app's home URL, so the app's requests go to it. Tests drive real screens
 * and wait with AppTestSupport.idleUntil, which runs the main looper until background requests
 * deliver their results. Toasts are matched by text and cleared after each wait. Puzzles reach the
 * server through addPuzzle or an upload by the app, and local puzzles are first written as .pzu or
 * .pzd files.
 */
package com.galsanix.nonologic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsanix.customdialogs.PurchaseDialog;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.PuzzleSolvedIntentFactory;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.helpers.ServerConnection;
import com.galsanix.preference.UserPreference;
import com.galsanix.preference.GcmPreference;
import com.galsanix.server.GameServerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Guest accounts, uploads, downloads, world records and ratings against the running game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest
{
	/**
	 * Rows 11111, 00000, 11111, 00000, 11111: 15 of 25 cells filled.
	 */
	private static final String FULL = "1111100000111110000011111";
	/**
	 * Only 2 of 25 cells are filled, too few for an upload.
	 */
	private static final String NEARLY_EMPTY = "1000000000000000000000001";

	private Application app;
	private GameServerStandIn server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// A new server per test means no accounts or puzzles carry over between tests.
		server = AppTestSupport.startServer(app);
	}

	@After
	public void tearDown()
	{
		// Stops whichever server is current, since some tests replace it with a new one on the
		// same port.
		server.stop();
	}

	/** Register a guest from the main screen, then log in with that account on a fresh install. */
	@Test
	public void guestRegistersThenLogsIn() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = openLoginDialog(main);
		// The negative button registers and the positive one logs in.
		submit(dialog, "ann", "secret1", Dialog.BUTTON_NEGATIVE);
		waitToast(R.string.account_created);
		assertFalse(dialog.isShowing());
		assertGreeted(main, "ann");

		// Clearing the stored name returns the main screen to its guest state while the account
		// stays on the server.
		UserPreference.clearUserName(app);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.registerAsGuest).getVisibility());
		dialog = openLoginDialog(main);
		submit(dialog, "ann", "secret1", Dialog.BUTTON_POSITIVE);
		waitToast(R.string.login_successful);
		assertGreeted(main, "ann");

		// After a rotation the framework rebuilds the dialog without its listener.
		UserPreference.clearUserName(app);
		ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
		openLoginDialog(rotated.get());
		main = rotated.recreate().get();
		// The dialog was opened before the recreate, and loginDialog finds the rebuilt one through
		// its fragment tag.
		submit(loginDialog(main), "ann", "secret1", Dialog.BUTTON_POSITIVE);
		waitToast(R.string.login_successful);
		assertEquals("ann", UserPreference.getGuestUsername(app));
	}

	/** Empty fields, a short password, a taken name and a wrong password are refused. */
	@Test
	public void loginDialogRefusals() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = openLoginDialog(main);
		submit(dialog, "", "", Dialog.BUTTON_POSITIVE);
		waitToast(R.string.set_user_and_password_to_login);
		submit(dialog, "ann", "", Dialog.BUTTON_NEGATIVE);
		waitToast(R.string.set_user_and_password_to_register);
		submit(dialog, "ann", "abc12", Dialog.BUTTON_NEGATIVE);
		// A 5-character password is refused; the toast names the minimum of 6.
		waitToast(R.string.password_must_be_at_least, 6);
		submit(dialog, "ann", "secret1", Dialog.BUTTON_NEGATIVE);
		waitToast(R.string.account_created);

		UserPreference.clearUserName(app);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog = openLoginDialog(main);
		// A registered name cannot be taken again, and a wrong password neither closes the dialog
		// nor stores a name.
		submit(dialog, "ann", "other12", Dialog.BUTTON_NEGATIVE);
		waitToast(R.string.username_taken);
		submit(dialog, "ann", "wrong12", Dialog.BUTTON_POSITIVE);
		waitToast(R.string.incorrect_username_passsord);
		assertTrue(dialog.isShowing());
		assertNull(UserPreference.getGuestUsername(app));

		HttpServer noBody = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A separate server on a free port answers every request with 204 and no body (length -1).
		// With the home URL pointed at it, login gets an empty reply.
		noBody.createContext("/", exchange -> { exchange.sendResponseHeaders(204, -1); exchange.close(); });
		noBody.start();
		GcmPreference.saveHomeUrl(app, "http://127.0.0.1:" + noBody.getAddress().getPort() + "/");
		submit(dialog, "ann", "secret1", Dialog.BUTTON_POSITIVE);
		waitToast(R.string.cant_login);
		noBody.stop(0);
	}

	/** Share uploads a puzzle (remote id saved, shared icon, listed for download); a nearly empty one is refused. */
	@Test
	public void uploadFromShare() throws Exception
	{
		UserPreference.saveUsername(app, "ann");
		String heart = saveUserPuzzle("Heart", FULL);
		String dot = saveUserPuzzle("Dot", NEARLY_EMPTY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myPuzzles).performClick();
		MyPuzzlesActivity mine = Robolectric.buildActivity(MyPuzzlesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		mine.findViewById(R.id.sharePuzzle).performClick();
		SelectPuzzleShare share = Robolectric.buildActivity(SelectPuzzleShare.class, shadowOf(mine).getNextStartedActivity()).setup().get();

		shareRow(share, dot).findViewById(R.id.sharePuzzle).performClick();
		// The refusal is checked right after the click with no idling, and the remote id stays 0.
		assertEquals(app.getString(R.string.the_puzzle_must_be_filled, 10), ShadowToast.getTextOfLatestToast());
		assertEquals(0, PuzzleBean.getFromFile(app, dot).getRemoteId());

		shareRow(share, heart).findViewById(R.id.sharePuzzle).performClick();
		waitToast(R.string.puzzle_uploaded_successfully);
		// A successful upload stores the server's id in the local file.
		long id = PuzzleBean.getFromFile(app, heart).getRemoteId();
		assertNotEquals(0, id);
		ImageView icon = (ImageView) shareRow(share, heart).findViewById(R.id.sharedImage);
		assertEquals(R.drawable.share, shadowOf(icon.getDrawable()).getCreatedFromResId());

		ListView list = openDownloads();
		// The downloads list loads in the background; the uploaded puzzle is its only row, with
		// its id, name and author.
		AppTestSupport.idleUntil(() -> rows(list) == 1);
		RemotePuzzle listed = (RemotePuzzle) list.getAdapter().getItem(0);
		assertEquals(id, listed.getIdPuzzle());
		assertEquals("Heart", listed.getName());
		assertEquals("ann", listed.getAuthor());
	}

	/** A tap downloads the puzzle to <id>.pzd and marks its row; a second one the same day opens the purchase dialog, which the store refuses. */
	@Test
	public void downloadThenDailyLimit() throws Exception
	{
		long cat = server.addPuzzle(0, "Cat", "bob", "", 5, 5, FULL);
		long dog = server.addPuzzle(0, "Dog", "eve", "", 5, 5, FULL);
		ListView list = openDownloads();
		AppTestSupport.idleUntil(() -> rows(list) == 2);
		// Dog, added later, lists first, so Cat is row 1; the click passes Cat's server id as the
		// row id.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.downloadedImage).getVisibility());

		list.performItemClick(list.getChildAt(1), 1, cat);
		waitToast(R.string.puzzle_downloaded_successfully);
		// The download is saved as <id>.pzd with the server's name, cells and id.
		PuzzleBean saved = PuzzleBean.getFromFile(app, cat + ".pzd");
		assertEquals("Cat", saved.getLanguage("en"));
		assertEquals(FULL, saved.getData());
		assertEquals(cat, saved.getRemoteId());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.downloadedImage).getVisibility());

		// A second download the same day opens the purchase dialog instead, and nothing is saved.
		list.performItemClick(list.getChildAt(0), 0, dog);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PurchaseDialog);
		assertTrue(dialog.isShowing());
		assertFalse(new File(app.getFilesDir(), dog + ".pzd").exists());

		// The store refuses the purchase, so the limit holds.
		dialog.findViewById(R.id.purchaseButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, dog);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking again opens a new purchase dialog, and still nothing is saved.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
		assertFalse(new File(app.getFilesDir(), dog + ".pzd").exists());
	}

	/** Pages of 40 with More (a failed More asks for the same page again), then the filter by name, author, hearts and size. */
	@Test
	public void moreAndFilter() throws Exception
	{
		addPuzzles();
		ListView list = openDownloads();
		// The first page holds 40 of the 45 puzzles; rows() leaves out the More footer.
		AppTestSupport.idleUntil(() -> rows(list) == 40);
		View more = list.findViewById(R.id.more);
		int port = URI.create(server.url()).getPort();
		// With the server stopped, More fails: the progress dialog closes and the count stays 40.
		server.stop();
		more.performClick();
		AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(40, rows(list));
		// A new server on the same port keeps the saved home URL valid but starts empty, so the
		// puzzles and ratings are added again in the same order.
		server = new GameServerStandIn(port);
		server.start();
		addPuzzles();
		more.performClick();
		// More now loads the remaining 5 and hides itself.
		AppTestSupport.idleUntil(() -> rows(list) == 45);
		assertEquals(View.GONE, more.getVisibility());
		DownloadPuzzleActivity screen = (DownloadPuzzleActivity) list.getContext();

		// Counts are read right after each filter click with no idling; the name P7 matches only
		// puzzle 7.
		assertEquals(1, filter(screen, "P7", "", 0, 0));
		assertEquals(7, firstId(list));
		// The even-numbered puzzles 2 to 44 are by bob: 22 of them.
		assertEquals(22, filter(screen, "", "bob", 0, 0));
		// Heart entry 3 leaves only puzzle 45, rated 3; entry 1 leaves only puzzle 44, rated 1.
		assertEquals(1, filter(screen, "", "", 3, 0));
		assertEquals(45, firstId(list));
		assertEquals(1, filter(screen, "", "", 1, 0));
		assertEquals(44, firstId(list));
		// Size entry 4 leaves only puzzle 1, the 20 x 20 one; entry 2 leaves only puzzle 3, the 10
		// x 10 one.
		assertEquals(1, filter(screen, "", "", 0, 4));
		assertEquals(1, firstId(list));
		assertEquals(1, filter(screen, "", "", 0, 2));
		assertEquals(3, firstId(list));
		assertEquals(45, filter(screen, "", "", 0, 0));
	}

	/** A server that does not answer shows refresh; refresh loads once it answers. */
	@Test
	public void refreshAfterServerError() throws Exception
	{
		// The server is stopped before the screen opens, so the first load fails.
		int port = URI.create(server.url()).getPort();
		server.stop();
		ListView list = openDownloads();
		View refresh = ((View) list.getParent()).findViewById(R.id.refresh);
		AppTestSupport.idleUntil(() -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list));

		// Restarted on the same port, since the saved home URL names it.
		server = new GameServerStandIn(port);
		server.addPuzzle(0, "Cat", "bob", "", 5, 5, FULL);
		server.start();
		refresh.performClick();
		AppTestSupport.idleUntil(() -> rows(list) == 1);
		assertEquals(View.GONE, refresh.getVisibility());
	}

	/** The result of a downloaded puzzle shows the world record and uploads a better time. */
	@Test
	public void worldRecord() throws Exception
	{
		long id = server.addPuzzle(0, "Cat", "bob", "", 5, 5, FULL);
		saveDownloaded(id);
		UserPreference.saveUsername(app, "ann");
		// The first solve sets the world record to ann's 45000 ms.
		assertRecord(solved(id, 45000), 45000, "ann");
		UserPreference.saveUsername(app, "eve");
		// A slower 60000 ms by eve leaves it; a faster 30000 ms replaces it.
		assertRecord(solved(id, 60000), 45000, "ann");
		assertRecord(solved(id, 30000), 30000, "eve");
	}

	/** Rating sends the hearts and stores the server's rating, not the local one. */
	@Test
	public void ratingStoresServerRating() throws Exception
	{
		long id = server.addPuzzle(0, "Cat", "bob", "", 5, 5, FULL);
		saveDownloaded(id);
		rateOnScreen(solved(id, 45000), 1);
		assertEquals(1, PuzzleBean.getFromFile(app, id + ".pzd").getRating());
		// The file is rewritten from a blank bean before the screen rates again.
		saveDownloaded(id);
		PuzzleSolvedInternet screen = solved(id, 45000);
		rateOnScreen(screen, 3);
		// The second rating of 3 is stored as 2, the value the server returns with both ratings
		// counted, not the 3 sent; the button is then disabled.
		assertEquals(2, PuzzleBean.getFromFile(app, id + ".pzd").getRating());
		assertFalse(screen.findViewById(R.id.rateButton).isEnabled());
	}

	private AlertDialog openLoginDialog(MainActivity main)
	{
		main.findViewById(R.id.registerAsGuest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return loginDialog(main);
	}

	private static AlertDialog loginDialog(MainActivity main)
	{
		// Goes through the fragment tag, so it also finds the dialog on a recreated activity.
		return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("loginDialog")).getDialog();
	}

	private void submit(AlertDialog dialog, String user, String password, int button)
	{
		((TextView) dialog.findViewById(R.id.username)).setText(user);
		((TextView) dialog.findViewById(R.id.password)).setText(password);
		dialog.getButton(button).performClick();
	}

	private void waitToast(int resId, Object... args) throws Exception
	{
		final String text = app.getString(resId, args);
		AppTestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing lets the next wait ignore the toast just matched, even when the next toast has
		// the same text.
		ShadowToast.reset();
	}

	private void assertGreeted(MainActivity main, String name)
	{
		assertEquals(View.GONE, main.findViewById(R.id.registerAsGuest).getVisibility());
		assertEquals(app.getString(R.string.welcome_message) + ", " + name,
				((TextView) main.findViewById(R.id.welcomeTextView)).getText().toString());
	}

	private String saveUserPuzzle(String name, String data)
	{
		PuzzleBean puzzle = PuzzleBean.getBlank(app, 5, 5);
		puzzle.setLanguage("en", name);
		puzzle.setData(data);
		// The name follows the <userId>_<name>.pzu pattern the app uses for its own puzzles.
		String fileName = UserPreference.generateUserId() + "_" + name + ".pzu";
		puzzle.toFile(app, fileName);
		return fileName;
	}

	private View shareRow(SelectPuzzleShare share, String fileName)
	{
		ListView list = (ListView) share.findViewById(R.id.puzzleList);
		// Builds a new view for the matching row so it shows the adapter's current state; fails
		// when the file is not listed.
		for (int i = 0; i < share.adapter.getCount(); i++)
			if (fileName.equals(share.adapter.getFileName(i)))
				return share.adapter.getView(i, null, list);
		throw new AssertionError(fileName + " not listed");
	}

	private void addPuzzles() throws Exception
	{
		for (int i = 1; i <= 45; i++)
		{
			// Puzzles 1, 2 and 3 are 20, 15 and 10 cells square and the rest are 5; even-numbered
			// puzzles are by bob, odd ones by eve.
			int side = i == 1 ? 20 : i == 2 ? 15 : i == 3 ? 10 : 5;
			server.addPuzzle(0, "P" + i, i % 2 == 0 ? "bob" : "eve", "", side, side, everyThirdCellFilled(side * side));
		}
		rate(45, 3);
		rate(44, 1);
	}

	private ListView openDownloads()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sharedPuzzles).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		DownloadPuzzleActivity screen = Robolectric.buildActivity(DownloadPuzzleActivity.class, intent).setup().get();
		return (ListView) screen.findViewById(R.id.puzzleList);
	}

	private static int rows(ListView list)
	{
		// The adapter can be missing before the first load, and footer rows such as More are not
		// puzzles.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static long firstId(ListView list)
	{
		return ((RemotePuzzle) list.getAdapter().getItem(0)).getIdPuzzle();
	}

	private static View row(ListView list, int position)
	{
		// A new view from the adapter, not the list's current child, so it reflects the present
		// state.
		return list.getAdapter().getView(position, null, list);
	}

	private int filter(DownloadPuzzleActivity screen, String name, String author, int hearts, int size)
	{
		((TextView) screen.findViewById(R.id.nameText)).setText(name);
		((TextView) screen.findViewById(R.id.authorText)).setText(author);
		((Spinner) screen.findViewById(R.id.ratingSpinner)).setSelection(hearts);
		((Spinner) screen.findViewById(R.id.sizeSpinner)).setSelection(size);
		screen.findViewById(R.id.filterButton).performClick();
		return rows((ListView) screen.findViewById(R.id.puzzleList));
	}

	private static String everyThirdCellFilled(int cells)
	{
		StringBuilder data = new StringBuilder();
		// Fills cells 0, 3, 6 and so on, so a 5 x 5 grid gets 9 filled cells.
		for (int i = 0; i < cells; i++)
			data.append(i % 3 == 0 ? '1' : '0');
		return data.toString();
	}

	private void rate(long id, int hearts) throws Exception
	{
		final String[] reply = new String[1];
		ServerConnection con = new ServerConnection(app, false);
		con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener()
		{
			public void onHttpResult(int requestType, String result)
			{
				// Either the result or the error ends the wait below.
				reply[0] = result;
			}

			public void onHttpError(int requestType, String error)
			{
				reply[0] = error;
			}
		});
		con.ratePuzzle("" + id, hearts, 0, true);
		AppTestSupport.idleUntil(() -> reply[0] != null);
	}

	private void saveDownloaded(long id)
	{
		// Overwrites <id>.pzd with a blank bean carrying the cells, name, author and server id.
		PuzzleBean puzzle = PuzzleBean.getBlank(app, 5, 5);
		puzzle.setLanguage("en", "Cat");
		puzzle.setAuthor("bob");
		puzzle.setData(FULL);
		puzzle.setRemoteId(id);
		puzzle.toFile(app, id + ".pzd");
	}

	private PuzzleSolvedInternet solved(long id, long ms)
	{
		String fileName = id + ".pzd";
		PuzzleBean puzzle = PuzzleBean.getFromFile(app, fileName);
		puzzle.setSolved(true);
		// Keeps the lower local time, and 0 counts as no record yet.
		if (ms < puzzle.getLocalRecord() || puzzle.getLocalRecord() == 0)
			puzzle.setLocalRecord(ms);
		puzzle.toFile(app, fileName);
		Intent intent = new PuzzleSolvedIntentFactory().getIntentByType(app, fileName, ms);
		return Robolectric.buildActivity(PuzzleSolvedInternet.class, intent).setup().get();
	}

	private void assertRecord(PuzzleSolvedInternet screen, long ms, String holder) throws Exception
	{
		final TextView time = (TextView) screen.findViewById(R.id.worldRecordTime);
		final TextView name = (TextView) screen.findViewById(R.id.worldRecordName);
		final String expected = MyChronometer.formatMillisWithDecimals(ms);
		// Waits until both the formatted time and the holder's name show.
		AppTestSupport.idleUntil(() -> expected.equals(time.getText().toString()) && holder.equals(name.getText().toString()));
		assertEquals(View.VISIBLE, name.getVisibility());
	}

	private void rateOnScreen(PuzzleSolvedInternet screen, int hearts) throws Exception
	{
		final String fileName = screen.getIntent().getStringExtra("fileName");
		((RatingBar) screen.findViewById(R.id.ratingHeart)).setRating(hearts);
		screen.findViewById(R.id.rateButton).performClick();
		// The file is marked rated only after the server's reply, so this waits for the stored
		// rating.
		AppTestSupport.idleUntil(() -> PuzzleBean.getFromFile(app, fileName).isRated());
	}
}
