/*
 * Base activity shared by the puzzle screens. It builds the puzzle grid, colour palette, menu bar,
 * sounds, ads and in-app billing, and leaves loading, saving and the custom menu buttons to
 * subclasses. onCreate fixes the order: the subclass restores saved data, the layout is set,
 * initPuzzle must assign adapter before it is attached to the puzzle view, and initGUI then lets
 * the subclass fill its menu bar. The palette state chosen through the toggle group and the sound
 * setting are exposed through getColorPaletteState and playSound. Ads load only after billing
 * setup and an inventory query both succeed and nothing has been bought.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.galsanix.billing.IabHelper;
import com.galsanix.billing.IabResult;
import com.galsanix.billing.Inventory;
import com.galsanix.customdialogs.PurchaseDialog;
import com.galsanix.customviews.Puzzle;
import com.galsanix.customviews.PuzzleAdapter;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.customviews.Square;
import com.galsanix.customviews.ToggleGroup;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.MyAppPreferences;
import com.galsanix.preference.MyColors;
import com.galsanix.preference.MySounds;

/**
 * Class that provides common methods between different game activities
 */
public abstract class GameActivity extends Activity{

	// Extras keys
	public static final String UNDO_STACK = "undoStack";
	/**
	 * Bundle key for the adapter's cell states, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	public static final String GAME_DATA = "gameData";
	public static final String EXTRA_FILE="fileName";

	// Current state
	private int colorPaletteState = Square.STATE_FORE;
	/**
	 * playSound checks this on every call; setSoundEnabled flips it and also saves it to
	 * preferences.
	 */
	public boolean soundEnabled;
	
	// GUI
	protected Puzzle puzzle;
	private MySounds mySounds;
	/**
	 * Each subclass sets this in initPuzzle, and the rest of this class uses it without null
	 * checks after onCreate.
	 */
	protected PuzzleAdapter adapter;
	protected PuzzleBean puzzleBean;
	private AdView adView;
	
	//InApp billing
	private IabHelper mHelper;
	/**
	 * Ads are skipped when the query fails as well as when any item is owned, so a billing error
	 * never leads to ads being shown.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Show ads only when nothing has been purchased
			if (!result.isFailure() && !PurchaseDialog.isOneItemPurchased(inventory)){
				initAd();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclass state comes back before setContentView and initPuzzle, so initPuzzle can use
		// it. The adapter's cells are restored later, in onRestoreInstanceState.
		if (savedInstanceState != null){
			restoreData(savedInstanceState);
		}
		
		setContentView(R.layout.game);
		puzzle = (Puzzle)findViewById(R.id.puzzle);
		initPuzzle();
		// initPuzzle has to have assigned adapter by this point, since it is attached to the view
		// right away.
		puzzle.setAdapter(adapter);

		initGUI();
		initSounds();
		// Billing starts last; ads appear only if its asynchronous setup and query succeed.
		initAppBilling();
	}
	
	protected abstract void initPuzzle();
	protected abstract void initCustomizedMenuBar();
	protected abstract void restoreData(Bundle savedInstanceState);
	protected abstract Boolean saveData(String saveAsName);

	// ------------------------ Advertisement ------------------------
	public void initAd(){
		// Looks up the ad view from the game layout only when called, so no ad loads before the
		// billing check reaches this.
		adView = (AdView)this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}
	
	// ------------------------ InApp Billing ------------------------

	public void initAppBilling(){

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, LockPreferences.getBase64EncodedPublicKey());

		// Enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			// A failed setup ends the chain here: no inventory query runs and no ad is loaded.
			public void onIabSetupFinished(IabResult result) {

				if (result.isSuccess()) {

					// Query purchased items to decide whether to show ads
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing helper. The null check covers an activity destroyed before the
		// helper was created.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	// ------------------------ Sound ------------------------

	private void initSounds(){
		this.mySounds=new MySounds(this);
		this.soundEnabled=MyAppPreferences.getSoundPreference(this);
	}
	
	public void playSound(int code){
		// Muting only skips playback; initSounds still creates the MySounds instance.
		if(this.soundEnabled)
			this.mySounds.playSound(code);
	}

	protected void setSoundEnabled(boolean soundEnabled){
		this.soundEnabled=soundEnabled;
		// Saves the choice so that the next game activity starts with the same setting through
		// initSounds.
		MyAppPreferences.saveSoundPreference(this, soundEnabled);
	}

	// ------------------------ Color Palette ------------------------

	private void initGUI(){
		// The subclass hook runs after setContentView, so it can find its own menu bar buttons.
		initCustomizedMenuBar();
		
		// Change color button listener
		ToggleGroup tg = (ToggleGroup)findViewById(R.id.groupColors);
		// Tapping a palette toggle changes which state later cell taps apply, through
		// OnColorChangeHandler.
		tg .setOnCheckedChangeListener(new OnColorChangeHandler());

		LinearLayout gridLayout=(LinearLayout)findViewById(R.id.gridLayout);
		gridLayout.setBackgroundDrawable(MyColors.getGameBackgroundDrawable(this));

		RelativeLayout menuBar = (RelativeLayout)findViewById(R.id.menuBarLayout);
		menuBar.setBackgroundDrawable(MyColors.getMenubarDrawable(this));
		
		Button showActionBarButton=(Button)findViewById(R.id.showActBarButton);
		
		ToggleButton tbEmpty=(ToggleButton)findViewById(R.id.buttonColor1);
		tbEmpty.setBackgroundDrawable(MyColors.getButtonEmptyDrawable(this));
		ToggleButton tbFore=(ToggleButton)findViewById(R.id.buttonColor2);
		tbFore.setBackgroundDrawable(MyColors.getButtonForegroundDrawable(this));
		ToggleButton tbBack=(ToggleButton)findViewById(R.id.buttonColor3);
		tbBack.setBackgroundDrawable(MyColors.getButtonBackgroundDrawable(this));
		
		// Show action bar button listener
		showActionBarButton.setVisibility(View.VISIBLE);
		showActionBarButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				openOptionsMenu();
			}
		});
	}

	// Get palette colour
	public int getColorPaletteState(){
		return colorPaletteState;
	}

	// --------------------------------------------------------------------
	
	private class OnColorChangeHandler implements ToggleGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(ToggleGroup group, int checked) {
			// The sound plays on any change. An id outside the three palette buttons leaves the
			// state as it was.
			playSound(MySounds.MODE_CHANGE);
			if (checked == R.id.buttonColor1){
				colorPaletteState = Square.STATE_EMPTY;
			}
			else if (checked == R.id.buttonColor2){
				colorPaletteState = Square.STATE_FORE;
			}
			else if (checked == R.id.buttonColor3){
				colorPaletteState = Square.STATE_BACK;
			}
		}
	}
	
	public void onUndo(View v){
		adapter.undo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This class inflates no menu, so a subclass must inflate one containing the sound and
		// zoom items before calling super.
		MenuItem sound_mi=menu.findItem(R.id.sound);
		MenuItem zoom_mi=menu.findItem(R.id.zoom);
		
		// Set menu texts 
		sound_mi.setTitle((soundEnabled?R.string.sound_off:R.string.sound_on));
		// Each title names the action a tap would take: with sound on, the item reads sound_off.
		zoom_mi.setTitle((puzzle.isZoomEnabled()?R.string.zoom_off:R.string.zoom_on));
		// Set menu icons 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Android 3.0 or higher
			sound_mi.setIcon((soundEnabled?R.drawable.ic_action_sound_turn_off:R.drawable.ic_action_sound_turn_on));
		}else{
			// Below Android 3.0
			sound_mi.setIcon((soundEnabled?R.drawable.ic_menu_sound_turn_off:R.drawable.ic_menu_sound_turn_on));
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The subclass handles reset before it calls super; this branch only keeps reset out of
		// the other branches.
		if (item.getItemId() == R.id.reset){
			// Leave it to the subclass
		}else if (item.getItemId()==R.id.sound){
			setSoundEnabled(!soundEnabled);
		}else if (item.getItemId()==R.id.zoom){
			puzzle.setZoomEnabled(!puzzle.isZoomEnabled());
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refreshes the labels each time the menu opens, because onOptionsItemSelected toggles
		// sound and zoom after the menu was built.
		MenuItem sound_mi=menu.findItem(R.id.sound);
		MenuItem zoom_mi=menu.findItem(R.id.zoom);
		
		// Set menu texts 
		sound_mi.setTitle((soundEnabled?R.string.sound_off:R.string.sound_on));
		zoom_mi.setTitle((puzzle.isZoomEnabled()?R.string.zoom_off:R.string.zoom_on));
		// Set menu icons 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Android 3.0 or higher
			sound_mi.setIcon((soundEnabled?R.drawable.ic_action_sound_turn_off:R.drawable.ic_action_sound_turn_on));
		}else{
			// Below Android 3.0
			sound_mi.setIcon((soundEnabled?R.drawable.ic_menu_sound_turn_off:R.drawable.ic_menu_sound_turn_on));
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has built adapter, and restores the arrays that onSaveInstanceState
		// wrote.
		adapter.setCurrentStates(savedInstanceState.getIntArray(GAME_DATA));
		adapter.setUndoStack(savedInstanceState.getIntArray(UNDO_STACK));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray(GameActivity.GAME_DATA, adapter.getCurrentStates());
		outState.putIntArray(GameActivity.UNDO_STACK, adapter.getUndoStack());
	}

	public void onBackPressed() {
		// The first back press leaves zoom mode; only a back press while not zoomed closes the
		// activity.
		if (puzzle.isZoomEnabled()) {
			puzzle.setZoomEnabled(false);
		}else{
			super.onBackPressed();
		}
	}
}
