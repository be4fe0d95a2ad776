/*
 * Shows the settings screen, where the sound and zoom checkboxes and a color-scheme spinner write
 * straight to MyAppPreferences and a help button opens the tutorial. A fixed 5 x 5 sample puzzle,
 * with touch turned off, previews the chosen colors. Each spinner selection saves the index and
 * calls redraw, which resets the puzzle and re-applies the scheme's drawables to the grid, menu
 * bar and color buttons. onCreate builds the puzzle first because redraw relies on the puzzle and
 * adapter fields.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.galsanix.customviews.Puzzle;
import com.galsanix.customviews.PuzzleAdapter;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.preference.MyAppPreferences;
import com.galsanix.preference.MyColors;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * Manage : Setting, Help 
 */
public class SettingsActivity extends Activity {
	
	/**
	 * Both strings have 25 characters, matching the 5 x 5 blank bean built in initPuzzle. This one
	 * goes to the PuzzleAdapter, and the other becomes the bean's data.
	 */
	private static final String initPuzzleData = "1111101212002001200021102";
	private static final String emptyPuzzleData = "1111101010010101000101110";
	private PuzzleBean puzzleBean;
	private Puzzle puzzle;
	private PuzzleAdapter adapter;

	private CompoundButton.OnCheckedChangeListener onZoomChecked = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Saved at once; this screen has no separate save step.
			MyAppPreferences.saveZoomEnabledPreference(SettingsActivity.this, isChecked);
		}
	};


	private CompoundButton.OnCheckedChangeListener onSoundChecked = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			MyAppPreferences.saveSoundPreference(SettingsActivity.this, isChecked);
			// The label follows the state, so it is also set when setChecked in initViews changes
			// the box during setup.
			buttonView.setText(isChecked ? R.string.sound_on : R.string.sound_off);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Must come before initViews, whose spinner listener calls redraw on puzzle and adapter.
		initPuzzle();
		initViews();
		initGUI();
	}

	private void initViews() {
		ImageView buttonTutorial = (ImageView) findViewById(R.id.help);
		buttonTutorial.setOnClickListener(new OnClickManager());
		
		CheckBox soundOnOff = (CheckBox) findViewById(R.id.soundOnOff);
		// The listener is attached before setChecked, so a stored value that differs from the
		// layout default fires it now, re-saving that value and updating the sound label.
		soundOnOff.setOnCheckedChangeListener(onSoundChecked);
		soundOnOff.setChecked(MyAppPreferences.getSoundPreference(this));
		
		CheckBox zoomOnOff = (CheckBox) findViewById(R.id.zoomEnabled);
		zoomOnOff.setOnCheckedChangeListener(onZoomChecked);
		zoomOnOff.setChecked(MyAppPreferences.getZoomEnabledPreference(this));
		
		Spinner selectColors = (Spinner) findViewById(R.id.selectColors);
		selectColors.setAdapter(new ColorAdapter());
		// The stored value is a spinner position, since ColorAdapter's item id equals its
		// position.
		selectColors.setSelection(MyAppPreferences.getPreferenceColors(this));
         
		selectColors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MyAppPreferences.savePreferenceColors(SettingsActivity.this, position);
				redraw();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initGUI() {
		Button saveB = (Button) findViewById(R.id.saveButton);
		// The sample grid is for display only, so the save button is hidden and the grid is made
		// neither clickable nor enabled.
		saveB.setVisibility(View.GONE);
		
		LinearLayout gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
		
		// Drawables are read from MyColors on each call, so running initGUI again after a new
		// scheme is saved refreshes these backgrounds.
		gridLayout.setBackgroundDrawable(MyColors.getGameBackgroundDrawable(this));
		
		gridLayout.setClickable(false);
		gridLayout.setEnabled(false);

		RelativeLayout menuBar = (RelativeLayout) findViewById(R.id.menuBarLayout);
		menuBar.setBackgroundDrawable(MyColors.getMenubarDrawable(this));
		
		ToggleButton tbEmpty = (ToggleButton)findViewById(R.id.buttonColor1);
		tbEmpty.setBackgroundDrawable(MyColors.getButtonEmptyDrawable(this));
		
		ToggleButton tbFore= (ToggleButton)findViewById(R.id.buttonColor2);
		tbFore.setBackgroundDrawable(MyColors.getButtonForegroundDrawable(this));
		
		ToggleButton tbBack= (ToggleButton)findViewById(R.id.buttonColor3);
		tbBack.setBackgroundDrawable(MyColors.getButtonBackgroundDrawable(this));
	}

	private void redraw() {
		// Resets the puzzle, re-applies the backgrounds, then invalidates the adapter so the cells
		// redraw with the new colors.
		puzzle.resetPuzzle();
		initGUI();
		adapter.notifyDataSetInvalidate();
	}

	private void initPuzzle() {
		
		puzzle = (Puzzle) findViewById(R.id.puzzle);

		// The bean is built blank, then given emptyPuzzleData and the name "sample" under "en";
		// touch is disabled so the preview cannot be played.
		puzzleBean = PuzzleBean.getBlank(this, 5, 5);
		puzzleBean.setData(emptyPuzzleData);
		puzzleBean.setLanguage("en", "sample");
		adapter = new PuzzleAdapter(this, puzzleBean, initPuzzleData, true);
		puzzle.setAdapter(adapter);
		puzzle.setTouchEnabled(false);
	}

	private class OnClickManager implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.help){
				launchTutorial();
			}

		}

	}

	private void launchTutorial() {
			String localeLanguage = Locale.getDefault().getLanguage();
			
			// For a device language of "ja" or "it", help opens a web page whose address is the
			// wikipedia_adress string resource; any other language gets the in-app tutorial.
			if(localeLanguage.equals("ja") || localeLanguage.equals("it")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.wikipedia_adress)));
		    	startActivity(intent);
			}else{
		    	Intent intent = new Intent(this, TutorialIntroActivity.class);
				startActivity(intent);
			}			
	}

	private class ColorAdapter  extends BaseAdapter{

		/**
		 * Holds one array per scheme. getView reads indexes 0 to 4 as the empty, foreground,
		 * background, clue square and menu bar samples, so each array needs at least five entries.
		 */
		private ArrayList<Drawable[]> colorsDrawable;

		public ColorAdapter(){
			this.colorsDrawable = MyColors.getAllSamples(SettingsActivity.this);
		}
		
		@Override
		public int getCount() {
			return this.colorsDrawable.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			
			if(convertView == null){
				// Inflated without a parent; a recycled convertView is reused and only its
				// backgrounds are replaced.
				view = getLayoutInflater().inflate(R.layout.setting_colors_row, null, true);
			}
			
			ImageView empty = (ImageView)view.findViewById(R.id.imageViewEmpty) ;
			empty.setBackgroundDrawable(this.colorsDrawable.get(position)[0]);
			ImageView fore = (ImageView)view.findViewById(R.id.imageViewForeground) ;
			fore.setBackgroundDrawable(this.colorsDrawable.get(position)[1]);
			ImageView back = (ImageView)view.findViewById(R.id.imageViewBackground) ;
			back.setBackgroundDrawable(this.colorsDrawable.get(position)[2]);
			ImageView clueSquare = (ImageView)view.findViewById(R.id.imageViewClueSquare) ;
			clueSquare.setBackgroundDrawable(this.colorsDrawable.get(position)[3]);
			ImageView menuBar = (ImageView)view.findViewById(R.id.imageViewMenubar) ;
			menuBar.setBackgroundDrawable(this.colorsDrawable.get(position)[4]);
			
			return view;
		}
		
	}
}
