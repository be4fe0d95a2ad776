/*
 * Lists the built-in puzzles filtered by one of three star difficulties, chosen with three toggle
 * buttons. getAdapter loads the difficulty field from preferences when it first builds the
 * adapter. onFilter changes it, setDifficulty pushes it into the adapter, and
 * onSavingSelectorPosition saves it together with the list position. Stars two and three are
 * locked according to the current level in LockPreferences. setLocks runs on creation and again
 * after any activity result, so unlocks show up on return. The inherited context menu loses its
 * delete entry.
 */
package com.galsanix.nonologic;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galsanix.customviews.ToggleButtonLock;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.MyAppPreferences;

public class SelectPuzzleNonologic extends SelectPuzzleActivity {

	public static final int FILTER_1STAR = 1;
	public static final int FILTER_2STAR = 2;
	public static final int FILTER_3STAR = 3;
	
	private int difficulty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toggles follow the stored difficulty, the same value getAdapter copies into the
		// difficulty field.
		initToggleState(getLastDifficulty());
		setLocks();
	}
	
	protected int getLastDifficulty() {
		return MyAppPreferences.getLastDifficulty(this);		
	}
	
	/**
	 * Click handler for the star toggles. A locked button shows a toast saying how many puzzles of
	 * the lower level must be solved: 30 for star two, 20 for star three. It then re-checks the
	 * toggles from the unchanged difficulty, undoing the checked change the click made. An
	 * unlocked button switches the difficulty, re-checks the toggles and scrolls the list back to
	 * the top.
	 */
	public void onFilter(View v) {
		ToggleButtonLock button = (ToggleButtonLock)v;
		if (button.isLocked()) {
			if (v.getId() == R.id.star2) {
				String msg = String.format(getString(R.string.solve_at_least_n_puzzles_from_level_one), 30);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			} else if (v.getId() == R.id.star3) {
				String msg = String.format(getString(R.string.solve_at_least_n_puzzles_from_level_two), 20);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
			initToggleState(getDifficulty());
		} else {
			if (v.getId() == R.id.star1) {
				setDifficulty(FILTER_1STAR);
			} else if (v.getId() == R.id.star2) {
				setDifficulty(FILTER_2STAR);
			} else if (v.getId() == R.id.star3) {
				setDifficulty(FILTER_3STAR);
			}
			// This also re-checks a button the user just unchecked, so the current star stays
			// pushed when clicked a second time.
			initToggleState(getDifficulty());
			setListViewSelection(0);
		}
	}
	
	/**
	 * Checks only the button whose constant equals pushed; a value outside 1 to 3 leaves all three
	 * unchecked.
	 */
	private void initToggleState(int pushed) {
		ToggleButton button = (ToggleButton)findViewById(R.id.star1);
		button.setChecked(pushed == FILTER_1STAR);
		button = (ToggleButton)findViewById(R.id.star2);
		button.setChecked(pushed == FILTER_2STAR);
		button = (ToggleButton)findViewById(R.id.star3);
		button.setChecked(pushed == FILTER_3STAR);
	}

	@Override
	protected int getLastPosition() {
		return MyAppPreferences.getLastPositionNonologic(this);
	}
	
	@Override
	public void onSavingSelectorPosition(int lastClicked) {
		MyAppPreferences.saveLastPositionNonologic(this, lastClicked);
		MyAppPreferences.saveLastDifficulty(this, getDifficulty());
	}

	@Override
	protected SelectPuzzleAdapter getAdapter() {
		if (adapter == null) {
			// The saved difficulty is loaded into the field before the adapter is built, so
			// getDifficulty passes it to the constructor.
			difficulty = getLastDifficulty();
			return new SelectPuzzleNonologicAdapter(this, getDifficulty());
		}
		return adapter;
	}

	private void setLocks() {
		int currentLevel = LockPreferences.getCurrentLevel(this);
		ImageView lock2 = (ImageView)findViewById(R.id.star2_lock);
		ImageView lock3 = (ImageView)findViewById(R.id.star3_lock);
		// Level 0 locks stars two and three, level 1 locks only star three, and level 2 or above
		// locks neither. A lock icon is made INVISIBLE rather than GONE, so it keeps its space in
		// the layout.
		lock2.setVisibility((currentLevel == 0) ? View.VISIBLE : View.INVISIBLE);
		lock3.setVisibility((currentLevel <= 1) ? View.VISIBLE : View.INVISIBLE);
		
		ToggleButtonLock button2 = (ToggleButtonLock)findViewById(R.id.star2);
		ToggleButtonLock button3 = (ToggleButtonLock)findViewById(R.id.star3);
		button2.setLocked(currentLevel == 0);
		button3.setLocked(currentLevel <= 1);
	}
	
	/**
	 * Must run only once adapter holds a SelectPuzzleNonologicAdapter; a null adapter or another
	 * adapter type throws.
	 */
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
		((SelectPuzzleNonologicAdapter)adapter).setDifficulty(difficulty);
		adapter.notifyDataSetChanged();
	}

	public int getDifficulty() {
		return difficulty;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Locks are re-read after a returned activity, so a level reached on another screen
		// unlocks the stars on return.
		setLocks();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, v, menuInfo);
		contextMenu.removeItem(R.id.deletePuzzle);
	}

	@Override
	protected int getContentView() {
		return R.layout.select_puzzle_dif_header;
	}
}
