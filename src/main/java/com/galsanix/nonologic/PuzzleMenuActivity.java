/*
 * Shows a horizontal gallery of puzzle categories, each tile labelled "solved / total" from counts
 * built by reading every private app file as a PuzzleBean JSON and sorting it by extension and
 * source. Tapping a tile opens the matching selection or purchase screen, and a RESULT_OK return
 * rebuilds the counts. Each rebuild also starts billing setup, and its inventory query adds a tile
 * for each owned pack just before the last tile. A static listener is set in onCreate and onResume
 * and cleared in onPause, so notifications rebuild the tiles only while this screen is in front.
 * The continue button is enabled only when the last-puzzle preferences file exists.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galsanix.billing.IabHelper;
import com.galsanix.billing.IabResult;
import com.galsanix.billing.Inventory;
import com.galsanix.customviews.HorizontalListView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.AndroidFileIO;
import com.galsanix.preference.LockPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PuzzleMenuActivity extends Activity {

	/**
	 * Static so the notification receiver can reach it through getOnNotificationReceived; it is
	 * null between onPause and the next onResume.
	 */
	private static GcmBroadcastReceiver.OnNotificationReceived onNotificationReceived;
	private PuzzleMenuAdapter adapter;
	private TextView botonContinuar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.puzzle_menu_gallery);

		OnClickManager onClickManger = new OnClickManager();

		botonContinuar = (Button) findViewById(R.id.continuePuzzle);
		botonContinuar.setOnClickListener(onClickManger);

		adapter = new PuzzleMenuAdapter();

		HorizontalListView listview = (HorizontalListView) findViewById(R.id.listview);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index the adapter's current list, which includes any pack tiles the
				// inventory query has added.
				PuzzleMenuAdapter.PuzzleMenuItem menuItem = (PuzzleMenuAdapter.PuzzleMenuItem) adapter.getItem(position);

				// The "more" tile always opens the purchase screen, whatever files getType maps to it.
				if (menuItem.totalPuzzles == 0 && menuItem.type != PuzzleMenuAdapter.PURCHASE_PACK_TYPE) {
					Toast.makeText(PuzzleMenuActivity.this, R.string.there_are_not_puzzles, Toast.LENGTH_SHORT).show();
				} else {
					// Each type the adapter creates (0 to 5) has a case in getClass, so clas is
					// never null here.
					Class clas = getClass(menuItem.type);
					Intent intent = new Intent(PuzzleMenuActivity.this, clas);
					intent.putExtra(SelectPuzzleUser.OPEN_PUZZLE_MODE, SelectPuzzleUser.GAME_MODE);
					// Only pack tiles carry a pack number, sku and pack name; other tiles send 0
					// and two nulls.
					intent.putExtra("packNumber", menuItem.packNumber);
					intent.putExtra("sku", menuItem.sku);
					intent.putExtra("packName", menuItem.packName);
					// The result comes back to onActivityResult, where only RESULT_OK rebuilds the
					// tile counts.
					startActivityForResult(intent, 0);
				}

			}

			// Maps a tile type to the screen it opens; a type outside the six cases returns null.
			private Class getClass(int type) {
				Class clas = null;
				switch (type) {
				case PuzzleMenuAdapter.NONOLOGIC_TYPE:
					clas = SelectPuzzleNonologic.class;
					break;
				case PuzzleMenuAdapter.USER_TYPE:
					clas = SelectPuzzleUser.class;
					break;
				case PuzzleMenuAdapter.DOWNLOADED_TYPE:
					clas = SelectPuzzleInternet.class;
					break;
				case PuzzleMenuAdapter.FRIEND_TYPE:
					clas = SelectPuzzleFriend.class;
					break;
				case PuzzleMenuAdapter.PURCHASE_PACK_TYPE:
					clas = PurchaseActivity.class;
					break;
				case PuzzleMenuAdapter.PACK_TYPE:
					clas = SelectPuzzlePack.class;
					break;
				}
				return clas;
			}
		});
		updateContinueButton();
		// Registers here as well as in onResume.
		setOnNotificationReceived(new OnNotificationListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			adapter.populateMenuItems();
		}
	}

	private void continueLastGame() {
		Intent intent = new Intent(this, GameNormalActivity.class);
		intent.putExtra(GameNormalActivity.EXTRA_IS_CONTINUATION, true);
		startActivity(intent);
	}

	private void updateContinueButton() {
		// Resolves from the files directory up to the app's shared_prefs directory; the presence
		// of this preferences file is what marks a game as continuable.
		File file = new File(getFilesDir(), "../shared_prefs/my_last_puzzle_preferences.xml");
		if (file.exists()) {
			botonContinuar.setEnabled(true);
		} else {
			botonContinuar.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateContinueButton();
		setOnNotificationReceived(new OnNotificationListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so a notification that arrives while paused does not rebuild this adapter.
		setOnNotificationReceived(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also nulled, so a later initAppBilling call does not dispose the same helper again.
		if (adapter.mHelper != null) adapter.mHelper.dispose();
		adapter.mHelper = null;
	}

	private class OnClickManager implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.continuePuzzle) {
				continueLastGame();
			}
		}
	}

	private class OnNotificationListener implements GcmBroadcastReceiver.OnNotificationReceived {
		@Override
		public void notificationReceived() {
			// The counts and the badge are read from the files in populateMenuItems.
			adapter.populateMenuItems();
			adapter.notifyDataSetChanged();
		}
	}

	private class PuzzleMenuAdapter extends BaseAdapter {

		/**
		 * Tile types; PACK_TYPE is only set by the three-argument PuzzleMenuItem constructor, for
		 * owned packs.
		 */
		public static final int NONOLOGIC_TYPE = 0;
		public static final int USER_TYPE = 1;
		public static final int DOWNLOADED_TYPE = 2;
		public static final int FRIEND_TYPE = 3;
		public static final int PURCHASE_PACK_TYPE = 4;
		public static final int PACK_TYPE = 5;

		/**
		 * Replaced on every populateMenuItems call through initAppBilling.
		 */
		private IabHelper mHelper;
		private ArrayList<PuzzleMenuItem> items;

		public PuzzleMenuAdapter() {
			populateMenuItems();
		}

		/**
		 * Disposes any previous helper first, so only one setup is alive at a time. Setup is
		 * asynchronous, and only a successful setup queries the inventory. The true flag asks for
		 * SKU details, which the listener needs for getSkuDetails(sku).getTitle().
		 */
		public void initAppBilling() {
			if (mHelper != null)
				mHelper.dispose();
			mHelper = new IabHelper(PuzzleMenuActivity.this, LockPreferences.getBase64EncodedPublicKey());
			mHelper.enableDebugLogging(true);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						mHelper.queryInventoryAsync(true, Arrays.asList(PurchaseActivity.moreSkus), mGotInventoryListener);
					}
				}
			});
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_menu_item, null);

			TextView text = (TextView) retval.findViewById(R.id.text);
			ImageView image = (ImageView) retval.findViewById(R.id.logo);

			PuzzleMenuItem menuItem = (PuzzleMenuItem) getItem(position);

			// The "more" tile shows a label instead of counts; for example, a tile with 3 solved
			// out of 10 puzzles shows "3 / 10".
			if (menuItem.type == PURCHASE_PACK_TYPE) {
				text.setText(R.string.more);
			} else {
				text.setText(new StringBuilder().append(menuItem.solvedPuzzles).append(" / ").append(menuItem.totalPuzzles).toString());
			}

			image.setImageResource(menuItem.getLogo());

			ImageView littleIcon = (ImageView) retval.findViewById(R.id.littleIcon);
			// Only the friend tile can have newFriendPuzzles set, so only it can show the badge.
			littleIcon.setVisibility(menuItem.newFriendPuzzles ? View.VISIBLE : View.INVISIBLE);

			return retval;
		}

		/**
		 * Examples: "pzu" gives USER_TYPE and "pzn" with source 0 gives NONOLOGIC_TYPE. "pzn" with
		 * source 2 matches none of the later tests and gives PURCHASE_PACK_TYPE, as does any
		 * unknown extension, so pack puzzles are counted on the "more" tile.
		 */
		public int getType(String fileExtension, int source) {
			return (fileExtension.equals("pzn") && source == 0) ? NONOLOGIC_TYPE : fileExtension.equals("pzu") ? USER_TYPE : fileExtension
					.equals("pzd") ? DOWNLOADED_TYPE : fileExtension.equals("pzf") ? FRIEND_TYPE : PURCHASE_PACK_TYPE;
		}

		/**
		 * The five fixed tiles are built in this order, and the purchase tile is last. The
		 * inventory listener relies on that when it inserts at items.size() - 1.
		 */
		public void populateMenuItems() {
			ArrayList<PuzzleMenuItem> puzzleMenuItems = new ArrayList<PuzzleMenuItem>();
			puzzleMenuItems.add(new PuzzleMenuItem(NONOLOGIC_TYPE));
			puzzleMenuItems.add(new PuzzleMenuItem(USER_TYPE));
			puzzleMenuItems.add(new PuzzleMenuItem(DOWNLOADED_TYPE));
			puzzleMenuItems.add(new PuzzleMenuItem(FRIEND_TYPE));
			puzzleMenuItems.add(new PuzzleMenuItem(PURCHASE_PACK_TYPE));

			// Every file in the private files directory is read and parsed as a PuzzleBean.
			String[] fileNames = fileList();
			Gson gson = new Gson();
			int type;

			for (int i = 0; i < fileNames.length; i++) {
				String puzzleString = AndroidFileIO.readFile(PuzzleMenuActivity.this, fileNames[i]);

				PuzzleBean puzzleBean = gson.fromJson(puzzleString, PuzzleBean.class);
				type = getType(AndroidFileIO.getFileExtension(fileNames[i]), puzzleBean.getSource());
				// getType only returns the five types added above, so findMenuItem always finds a
				// tile here.
				PuzzleMenuItem menuItem = findMenuItem(puzzleMenuItems, type);
				menuItem.totalPuzzles++;
				if (puzzleBean.isSolved()) {
					menuItem.solvedPuzzles++;
				}
				if (type == FRIEND_TYPE) {
					if (!puzzleBean.isOpened()) {
						// A single unopened friend puzzle is enough to set the badge.
						menuItem.newFriendPuzzles = true;
					}
				}
			}
			// The new list is assigned after billing starts; the inventory callback adds pack
			// tiles to whichever list items holds when it runs.
			initAppBilling();
			this.items = puzzleMenuItems;
		}

		/**
		 * Returns the first tile with the given type, or null if none has it.
		 */
		private PuzzleMenuItem findMenuItem(ArrayList<PuzzleMenuItem> puzzleMenuItems, int type) {
			for (PuzzleMenuItem menuItem : puzzleMenuItems) {
				if (menuItem.type == type)
					return menuItem;
			}
			return null;
		}

		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

				if (!result.isFailure()) {
					ArrayList<PuzzleMenuItem> purchaseItems = new ArrayList<PuzzleMenuItem>();
					// Walks moreSkus in order, so pack tiles appear in that order. Only owned SKUs
					// whose pack number is not 0 become tiles.
					for (int i = 0; i < PurchaseActivity.moreSkus.length; i++) {
						String sku = PurchaseActivity.moreSkus[i];
						if (inventory.hasPurchase(sku)) {
							int packNumber = PurchaseActivity.getPackNumber(sku);
							if (packNumber != 0) {
								String title = inventory.getSkuDetails(sku).getTitle();
								// Cuts the store title two characters before the app name. For
								// example, "Pack A (X)" with app name "X" has the name at index 8,
								// so substring(0, 6) gives "Pack A".
								title = title.substring(0, title.indexOf(PuzzleMenuActivity.this.getString(R.string.app_name)) - 2);
								purchaseItems.add(new PuzzleMenuItem(packNumber, sku, title));
							}
						}
					}
					// Counts are filled before the tiles are inserted.
					getPacksInfo(purchaseItems);
					adapter.notifyDataSetChanged();
					// Inserting at size - 1 keeps the "more" tile last; with the five fixed tiles,
					// packs go in at index 4.
					items.addAll(items.size() - 1, purchaseItems);
				}
			}

			// Only "pzn" files are counted, and a file counts toward every pack tile whose
			// packNumber equals its source. Source 0 never matches, because pack tiles with number
			// 0 are skipped.
			private void getPacksInfo(ArrayList<PuzzleMenuItem> purchaseItems) {
				String[] fileNames = fileList();
				Gson gson = new Gson();
				for (int i = 0; i < fileNames.length; i++) {
					String extension = AndroidFileIO.getFileExtension(fileNames[i]);
					if ("pzn".equals(extension)) {
						String puzzleString = AndroidFileIO.readFile(PuzzleMenuActivity.this, fileNames[i]);
						PuzzleBean puzzleBean = gson.fromJson(puzzleString, PuzzleBean.class);
						int source = puzzleBean.getSource();
						for (PuzzleMenuItem menuItem : purchaseItems) {
							if (menuItem.packNumber == source) {
								menuItem.totalPuzzles++;
								if (puzzleBean.isSolved()) {
									menuItem.solvedPuzzles++;
								}
							}
						}
					}
				}
			}
		};

		public class PuzzleMenuItem {
			private int type;
			private String sku;
			private String packName;
			private int packNumber;

			private int solvedPuzzles;
			private int totalPuzzles;
			private boolean newFriendPuzzles;

			/**
			 * Category tile; counts start at 0 and are raised by populateMenuItems.
			 */
			public PuzzleMenuItem(int type) {
				super();
				this.type = type;
			}

			public PuzzleMenuItem(int packNumber, String sku, String packName) {
				super();
				this.type = PACK_TYPE;
				this.sku = sku;
				this.packName = packName;
				this.packNumber = packNumber;
			}

			/**
			 * PACK_TYPE falls to the default branch, which asks PurchaseActivity for the logo of
			 * its pack number.
			 */
			private int getLogo() {
				int logo;

				switch (type) {
				case NONOLOGIC_TYPE:
					logo = R.drawable.nonologic;
					break;
				case USER_TYPE:
					logo = R.drawable.user;
					break;
				case DOWNLOADED_TYPE:
					logo = R.drawable.world;
					break;
				case FRIEND_TYPE:
					logo = R.drawable.facebook_user;
					break;
				case PURCHASE_PACK_TYPE:
					logo = R.drawable.purchase_pack;
					break;
				default:
					logo = PurchaseActivity.getPackLogo(packNumber);
					break;
				}

				return logo;
			}

		}
	}

	public static GcmBroadcastReceiver.OnNotificationReceived getOnNotificationReceived() {
		return onNotificationReceived;
	}

	public static void setOnNotificationReceived(GcmBroadcastReceiver.OnNotificationReceived onNotificationReceived) {
		PuzzleMenuActivity.onNotificationReceived = onNotificationReceived;
	}

}
