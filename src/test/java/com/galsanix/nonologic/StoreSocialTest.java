/*
 * Robolectric tests that drive the app's screens through the in-app store, fullscreen and banner
 * ads, Facebook login with push registration, puzzles exchanged by push message, text sharing and
 * the rate prompt. Each test opens activities with open or follow, which record every controller
 * in screens so tearDown can end its lifecycle; leave stops a screen early and lists it in stopped
 * so it is only destroyed later. Servers made by startServer are kept in servers for shutdown.
 * Asynchronous work is awaited by running the main looper with idle, or by polling with idleUntil.
 */
package com.galsanix.nonologic;

import static com.galsanix.nonologic.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;
import com.galsanix.customviews.HorizontalListView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.preference.GcmPreference;
import com.galsanix.server.GameServerStandIn;
import com.google.ads.AdView;
import com.revmob.ads.fullscreen.RevMobFullscreen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The store, packs and ads, Facebook with push registration, friends' puzzles by push
 * message, and sharing and rating the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSocialTest
{
	/**
	 * The one application that every opened screen, broadcast and shared-preferences call in a
	 * test goes through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller that open creates, in opening order; tearDown destroys each of them.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * Controllers that leave has already paused and stopped; tearDown only destroys these, because
	 * pausing or stopping them again would break the lifecycle order.
	 */
	private final List<ActivityController<?>> stopped = new ArrayList<ActivityController<?>>();
	private final List<GameServerStandIn> servers = new ArrayList<GameServerStandIn>();

	@After
	public void tearDown()
	{
		// Screens in stopped skip pause and stop; all others run pause, stop, destroy in that
		// order.
		for (ActivityController<?> screen : screens)
			(stopped.contains(screen) ? screen : screen.pause().stop()).destroy();
		for (GameServerStandIn server : servers)
			server.stop();
		// The session, the account for the next login, the list of shown web dialogs and the
		// pending notification count are static, so they are reset here so they cannot leak into
		// the next test.
		Session.setStandInAccount(null, null);
		Session.setActiveSession(null);
		WebDialog.getShownDialogs().clear();
		MyApplication.setPendingNotificationsCount(0);
	}

	@Test
	public void purchaseScreenListsTheStoreProductsAndTheUnpaidStoreSellsNothing() throws Exception
	{
		PurchaseActivity shop = (PurchaseActivity)follow(open(MainActivity.class, null), R.id.shoppingButton);
		final HorizontalListView items = (HorizontalListView)shop.findViewById(R.id.listview);
		// Product tiles arrive after the billing replies, so this polls until all three rows are
		// built.
		idleUntil(() -> items.getChildCount() == 3);
		assertEquals(View.GONE, shop.findViewById(R.id.screen_wait).getVisibility());
		String[] titles = { "Free downloads", "Puzzle pack 1", "Puzzle pack 2" };
		for (int i = 0; i < 3; i++)
		{
			assertEquals(titles[i], text(items.getChildAt(i), R.id.title));
			assertEquals("$0.99", text(items.getChildAt(i), R.id.button));
			assertEquals(View.VISIBLE, items.getChildAt(i).findViewById(R.id.msg).getVisibility());
		}
		assertEquals("A pack of extra puzzles to solve.", text(items.getChildAt(1), R.id.description));

		// The billing service's getBuyIntent refuses every sku with RESPONSE_CODE 4. The click
		// must therefore leave the list shown, the wait screen hidden, the button enabled, no
		// toast and no OK result.
		Button buy = (Button)items.getChildAt(1).findViewById(R.id.button);
		buy.performClick();
		idle();
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.screen_wait).getVisibility());
		assertTrue(((Button)items.getChildAt(1).findViewById(R.id.button)).isEnabled());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(shop).getResultCode() == Activity.RESULT_OK);
	}

	/** A store record of a pack whose signature does not verify with the app's key unlocks nothing. */
	@Test
	public void aPurchaseThatFailsTheSignatureCheckGivesNoPackTileAndAdsStillLoad() throws Exception
	{
		// Owns puzzle pack 1 through a purchase record whose signature was made with a throwaway
		// key.
		final ForgedStore store = new ForgedStore(PurchaseActivity.SKU_PUZZLE_PACK_1);
		// attachInterface in ForgedStore makes queryLocalInterface return it, so Stub.asInterface
		// hands the app this store and not the default one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
		int adsBefore = RevMobFullscreen.getCreatedCount();
		PuzzleMenuActivity menu = (PuzzleMenuActivity)follow(open(MainActivity.class, null), R.id.openPuzzle);
		// Waits for the second getPurchases call, then idles once more so the main-thread work
		// those replies post has run.
		idleUntil(() -> store.asked == 2);
		idle();
		HorizontalListView tiles = (HorizontalListView)menu.findViewById(R.id.listview);
		// Five tiles with the more label last is the same layout the badge test expects when
		// nothing is owned, so the forged record added no pack tile.
		assertEquals(5, tiles.getChildCount());
		assertEquals(menu.getString(R.string.more), text(tiles.getChildAt(4), R.id.text));
		assertEquals(adsBefore + 1, RevMobFullscreen.getCreatedCount());
	}

	@Test
	public void adsLoadWhileNothingIsOwned() throws Exception
	{
		// Both ad counters are static and grow across tests, so only the change from these
		// snapshots is checked.
		int created = RevMobFullscreen.getCreatedCount();
		int shown = RevMobFullscreen.getShownCount();
		open(MainActivity.class, null);
		idle();
		assertEquals(created + 1, RevMobFullscreen.getCreatedCount());
		assertEquals(shown + 1, RevMobFullscreen.getShownCount());
		GameNormalActivity game = (GameNormalActivity)open(new Intent(app, GameNormalActivity.class).putExtra(GameActivity.EXTRA_FILE, "1.pzn"));
		idle();
		assertNotNull(((AdView)game.findViewById(R.id.adView)).getLastRequest());
	}

	@Test
	public void facebookLoginGreetsTheUserAndRegistersWithTheServerOnce() throws Exception
	{
		GameServerStandIn server = startServer();
		GraphUser eva = user("100", "Eva Example", "Eva");
		// With no account set, the login click must leave the summary hidden and show no toast.
		Session.setStandInAccount(null, null);
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.loginFacebook).performClick();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.fbSummary).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		Session.setStandInAccount(eva, Arrays.asList(user("201", "Ann Friend", "Ann")));
		main.findViewById(R.id.loginFacebook).performClick();
		// Registration runs in the background; the flag stored by GcmPreference marks that the
		// server has the id.
		idleUntil(() -> GcmPreference.isRegisterIdOnServer(app));
		assertEquals("Welcome, Eva", text(main.getWindow().getDecorView(), R.id.welcomeTextView));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fbSummary).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.registerAsGuest).getVisibility());
		assertEquals("100", ((ProfilePictureView)main.findViewById(R.id.userImage)).getProfileId());
		assertEquals(1, ((MyApplication)app).getFriends().size());
		assertNotNull(server.getRegistrationId("100"));

		// Stops the first main screen so the reopened one is the only running screen.
		leave(main);
		GameServerStandIn later = startServer();
		final MainActivity again = open(MainActivity.class, null);
		idleUntil(() -> "Welcome, Eva".equals(text(again.getWindow().getDecorView(), R.id.welcomeTextView)));
		// About one second in all (20 × 50 ms, idling each time), giving any background
		// registration time to reach later before the check that none did.
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(50);
			idle();
		}
		assertNull(later.getRegistrationId("100"));
	}

	@Test
	public void aPuzzleSentToAFriendReachesTheServerOrOpensTheWallPost() throws Exception
	{
		GameServerStandIn server = startServer();
		// Ann's device is registered on the server directly and Bob's is not, so the two sends
		// below take different paths.
		post(server.url() + "gcm_register.php", "fbUserId=201&fbUserName=Ann&regid=ann-device");
		Session.setStandInAccount(user("100", "Eva Example", "Eva"),
				Arrays.asList(user("201", "Ann Friend", "Ann"), user("202", "Bob Sample", "Bob")));
		// A 2 × 2 grid whose four cells read row by row as 1101, named Heart in English.
		PuzzleBean heart = PuzzleBean.getBlank(app, 2, 2);
		heart.setData("1101");
		heart.setLanguage("en", "Heart");
		heart.toFile(app, "u_Heart.pzu");
		MyPuzzlesActivity mine = (MyPuzzlesActivity)follow(open(MainActivity.class, null), R.id.myPuzzles);
		final SelectPuzzleShare share = (SelectPuzzleShare)follow(mine, R.id.sharePuzzle);
		share.findViewById(R.id.loginFacebook).performClick();
		idleUntil(() -> GcmPreference.isRegisterIdOnServer(app));
		assertEquals("Logged in as Eva", text(share.getWindow().getDecorView(), R.id.welcomeTextView));

		// Ann has a registered device, so the puzzle is pushed to her and a success toast follows.
		sendToFriend(share, "Ann Friend");
		idleUntil(() -> share.getString(R.string.puzzle_uploaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> pushed = server.getPushedMessages("201");
		assertEquals(1, pushed.size());
		assertEquals("Heart", pushed.get(0).get("name"));
		assertEquals("Eva Example", pushed.get(0).get("author"));
		assertEquals("1101", pushed.get(0).get("data"));

		// Bob has no registered device, so a feed dialog addressed to his id 202 is shown, and
		// nothing is pushed.
		sendToFriend(share, "Bob Sample");
		idleUntil(() -> WebDialog.getShownDialogs().size() == 1);
		assertEquals("feed", WebDialog.getShownDialogs().get(0).getAction());
		assertEquals("202", WebDialog.getShownDialogs().get(0).getParameters().getString("to"));
		assertTrue(server.getPushedMessages("202").isEmpty());

		// With pushing turned off on the server, the send to Ann must fail with a toast and add no
		// second message.
		server.setPushAvailable(false);
		sendToFriend(share, "Ann Friend");
		idleUntil(() -> share.getString(R.string.cant_upload_the_puzzle).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.getPushedMessages("201").size());
	}

	@Test
	public void aPushedPuzzleIsSavedNotifiedAndBadgedUntilTheFriendsListOpens() throws Exception
	{
		PuzzleMenuActivity menu = (PuzzleMenuActivity)follow(open(MainActivity.class, null), R.id.openPuzzle);
		final HorizontalListView tiles = (HorizontalListView)menu.findViewById(R.id.listview);
		// Five tiles are built; tile 3 carries the littleIcon badge, hidden while no received
		// puzzle is waiting.
		idleUntil(() -> tiles.getChildCount() == 5);
		assertEquals(View.INVISIBLE, tiles.getChildAt(3).findViewById(R.id.littleIcon).getVisibility());

		// A broadcast with the push receive action; each extra pair mirrors one field of a pushed
		// puzzle.
		app.sendBroadcast(push("typeOfMessage", "puzzle", "author", "Ann Friend", "name", "Kite",
				"rows", "2", "columns", "2", "data", "1001", "fbUserId", "201"));
		idle();
		// The received puzzle is stored under an app file ending in .pzf, exactly one per message.
		String[] saved = app.getFilesDir().list((dir, name) -> name.endsWith(".pzf"));
		assertEquals(1, saved.length);
		PuzzleBean kite = PuzzleBean.getFromFile(app, saved[0]);
		assertEquals("Kite", kite.getLanguage("en"));
		assertEquals("201", kite.getAuthorId());
		assertEquals("1001", kite.getData());
		NotificationManager notifications = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals("1 new puzzle received", notification.extras.getString(Notification.EXTRA_TITLE));
		// The single-puzzle text has the form "From author: name (rows x columns)".
		assertEquals("From Ann Friend: Kite (2 x 2)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		idleUntil(() -> tiles.getChildAt(3).findViewById(R.id.littleIcon).getVisibility() == View.VISIBLE);
		// The tile's text for one received puzzle with none solved.
		assertEquals("0 / 1", text(tiles.getChildAt(3), R.id.text));

		// A second push: the title now counts 2 and the text switches to "Latest from", and the
		// percent sign in the name must come through unchanged.
		app.sendBroadcast(push("typeOfMessage", "puzzle", "author", "Ann Friend", "name", "100% Star",
				"rows", "2", "columns", "2", "data", "0110", "fbUserId", "201"));
		idle();
		notification = shadowOf(notifications).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals("2 new puzzles received", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Latest from Ann Friend: 100% Star (2 x 2)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's pending intent holds a stack of intents; the last one is the screen
		// shown on top.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		leave(menu);
		// Opening that screen must list both received puzzles, cancel the notification and reset
		// the pending count to 0.
		SelectPuzzleFriend friends = (SelectPuzzleFriend)open(stack[stack.length - 1]);
		assertEquals(2, ((ListView)friends.findViewById(R.id.puzzleList)).getAdapter().getCount());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(0, MyApplication.getPendingNotificationsCount());
	}

	@Test
	public void aNewHomeUrlMessageMovesLaterRequests() throws Exception
	{
		// The first server, presumably the app's current home, holds only the puzzle named Old.
		startServer().addPuzzle(0, "Old", "Ann", "", 2, 2, "1011");
		GameServerStandIn moved = new GameServerStandIn(0);
		moved.start();
		servers.add(moved);
		moved.addPuzzle(0, "Moved", "Ann", "", 2, 2, "0110");
		// The newHomeUrl message points the app at the second server before the download screen
		// asks for its list.
		app.sendBroadcast(push("typeOfMessage", "newHomeUrl", "homeUrl", moved.url()));
		idle();
		DownloadPuzzleActivity download = (DownloadPuzzleActivity)follow(open(MainActivity.class, null), R.id.sharedPuzzles);
		final ListView list = (ListView)download.findViewById(R.id.puzzleList);
		idleUntil(() -> list.getAdapter() != null);
		// The first entry must come from the second server, and the list must hold two entries.
		assertEquals("Moved", ((RemotePuzzle)list.getItemAtPosition(0)).getName());
		assertEquals(2, list.getCount());
	}

	@Test
	public void shareListsTheAppsThatTakeTextAndSendsTheTextToThePickedOne()
	{
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Two apps that accept plain-text ACTION_SEND are registered; the chooser lists them in
		// this order.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, AppTestSupport.sendingApp("org.example.mail", "Mail"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, AppTestSupport.sendingApp("org.example.chat", "Chat"));
		MainActivity main = open(MainActivity.class, null);
		// No view id is used: the share control is found by its label anywhere in the window.
		clickText(main.getWindow().getDecorView(), main.getString(R.string.share));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView apps = chooser.getListView();
		assertEquals(2, apps.getAdapter().getCount());
		assertEquals("Chat", text(apps.getAdapter().getView(1, null, apps), R.id.text1));

		shadowOf(chooser).clickOnItem(1);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.chat", sent.getComponent().getPackageName());
		// The shared text is the share string and the Play link joined by a newline.
		assertEquals(main.getString(R.string.share_extra_text) + "\n" + main.getString(R.string.google_play_link),
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theRatePromptAppearsAfterEnoughLaunchesAndNotAgainAfterNoThanksOrRate()
	{
		Dialog prompt = promptAfterLaunches();
		// b3 closes the prompt, and the next launch must show no new dialog: the latest dialog
		// stays the same object.
		prompt.findViewById(R.id.b3).performClick();
		assertFalse(prompt.isShowing());
		open(MainActivity.class, null);
		assertSame(prompt, ShadowDialog.getLatestDialog());

		// Clearing the app_rater preferences resets the stored launch state so the prompt can be
		// brought up a second time.
		app.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit().clear().commit();
		prompt = promptAfterLaunches();
		// b1 must open the store page for the app's own package as an ACTION_VIEW intent.
		prompt.findViewById(R.id.b1).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galsanix.nonologic", store.getDataString());
		open(MainActivity.class, null);
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	/** Four launches show nothing; the fifth, two days after the first, shows the prompt. */
	private Dialog promptAfterLaunches()
	{
		// The dialog showing before these launches; each of the first four must leave it the
		// latest one.
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 4; i++)
		{
			open(MainActivity.class, null);
			assertSame(before, ShadowDialog.getLatestDialog());
		}
		// Moves the stored first launch back 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms so the date
		// condition for the prompt holds.
		app.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit()
				.putLong("dateFirstLaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
		open(MainActivity.class, null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertNotNull(prompt.findViewById(R.id.b1));
		return prompt;
	}

	/** The store's answers, but owning sku by a record signed with a key that is not the app's. */
	private static class ForgedStore extends Binder implements IInAppBillingService, IInterface
	{
		/**
		 * The default in-process store returned by Stub.asInterface(null); every call except
		 * getPurchases is passed to it.
		 */
		private final IInAppBillingService store = IInAppBillingService.Stub.asInterface(null);
		private final String sku;
		/**
		 * Counts getPurchases calls; volatile so the count written on a billing thread is seen by
		 * the polling test thread.
		 */
		volatile int asked;

		ForgedStore(String sku)
		{
			this.sku = sku;
			// Registers this object under the service descriptor so queryLocalInterface finds it.
			attachInterface(this, IInAppBillingService.Stub.DESCRIPTOR);
		}

		public IBinder asBinder() { return this; }

		public int isBillingSupported(int api, String pkg, String type) throws RemoteException
		{
			return store.isBillingSupported(api, pkg, type);
		}

		public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) throws RemoteException
		{
			return store.getSkuDetails(api, pkg, type, skus);
		}

		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) throws RemoteException
		{
			return store.getBuyIntent(api, pkg, sku, type, payload);
		}

		public Bundle getPurchases(int api, String pkg, String type, String token)
		{
			// A purchase record for this package and sku with purchaseState 0 and an empty
			// developer payload.
			String record = "{\"packageName\":\"" + pkg + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\"\"}";
			try
			{
				// A new 1024-bit RSA key pair is made for each call and its public half is thrown
				// away, so the signature matches no key the app holds.
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(generator.generateKeyPair().getPrivate());
				signer.update(record.getBytes());
				// Starts from the default store's OK reply and replaces its three empty lists with
				// one entry each, matched by index: sku, record, signature.
				Bundle reply = store.getPurchases(api, pkg, type, token);
				reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(sku)));
				reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(record)));
				reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
						new ArrayList<String>(Arrays.asList(Base64.getEncoder().encodeToString(signer.sign()))));
				return reply;
			}
			catch (Exception e)
			{
				// Any failure of the crypto calls fails the test as an AssertionError.
				throw new AssertionError(e);
			}
			finally
			{
				// In finally, so a call counts even when building the reply throws.
				asked++;
			}
		}
	}

	private void sendToFriend(SelectPuzzleShare share, String friend)
	{
		// Idles first so the list rows exist before row 0 is read.
		idle();
		ListView rows = (ListView)share.findViewById(R.id.puzzleList);
		Button toFriend = (Button)rows.getChildAt(0).findViewById(R.id.sendPuzzleToFriend);
		assertTrue(toFriend.isEnabled());
		toFriend.performClick();
		// The button starts the friend picker for a result; that intent is reused to open the
		// picker and to return its result.
		Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
		PickFriendsActivity picker = (PickFriendsActivity)open(pick);
		ListView friends = (ListView)picker.findViewById(R.id.friend_picker_fragment);
		// The friend item is compared to the name with equals; only matching rows are clicked.
		for (int i = 0; i < friends.getCount(); i++)
			if (friend.equals(friends.getItemAtPosition(i)))
				friends.performItemClick(friends.getChildAt(i), i, i);
		// Picking a friend must close the picker.
		assertTrue(picker.isFinishing());
		// Hands the picker's result code back to the share screen with no data intent.
		shadowOf(share).receiveResult(pick, shadowOf(picker).getResultCode(), null);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent)
	{
		// setup runs create, start and resume and makes the window visible, so views are laid out
		// on return.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent)
	{
		try
		{
			// The intent must name an explicit component; its class name picks the activity type.
			return open((Class<Activity>)Class.forName(intent.getComponent().getClassName()), intent);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Clicks the button and opens the screen it starts. */
	private Activity follow(Activity from, int buttonId)
	{
		// Idles first so any pending work on the current screen has run before the click.
		idle();
		from.findViewById(buttonId).performClick();
		// Takes the intent the click started off the screen's queue, so a later call sees only
		// newer starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		return open(next);
	}

	private void leave(Activity screen)
	{
		// Pauses and stops every controller showing this screen and records it for tearDown.
		for (ActivityController<?> opened : screens)
			if (opened.get() == screen)
				stopped.add(opened.pause().stop());
	}

	private GameServerStandIn startServer() throws Exception
	{
		GameServerStandIn server = AppTestSupport.startServer(app);
		servers.add(server);
		return server;
	}

	private static void idle()
	{
		// Runs all tasks queued on the main looper up to now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id)
	{
		return ((TextView)root.findViewById(id)).getText().toString();
	}

	private static boolean clickText(View view, String label)
	{
		// Depth-first over the tree: clicks the first TextView whose text equals label, and stops
		// at the first click that returns true.
		if (view instanceof TextView && label.equals(((TextView)view).getText().toString()))
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				if (clickText(((ViewGroup)view).getChildAt(i), label))
					return true;
		return false;
	}

	private static GraphUser user(String id, String name, String firstName) throws Exception
	{
		// Builds a user whose id, name and first_name come from this JSON.
		return GraphObject.Factory.create(new JSONObject().put("id", id).put("name", name).put("first_name", firstName),
				GraphUser.class);
	}

	private Intent push(String... extras)
	{
		// The push receive action, restricted to the app's own package so only its receivers get
		// the broadcast.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		// Arguments are read as key, value pairs; push("a", "1") puts extra a = "1".
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	private static void post(String url, String form) throws Exception
	{
		// Sends the form as the request body of a POST (setDoOutput with an output stream).
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// Any reply other than 200 fails the test.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
