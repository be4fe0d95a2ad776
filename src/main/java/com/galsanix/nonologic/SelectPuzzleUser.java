package com.galsanix.nonologic;

import android.os.Bundle;
import android.widget.TextView;

import com.galsanix.preference.MyAppPreferences;

/** 
 * list of game resources (puzzleBeans) formatted in a listView format
 * action performed on select: open the puzzle in the editor or in game mode
 */
public class SelectPuzzleUser extends SelectPuzzleActivity {

	/**
	 * Intent extra holding EDITION_MODE or GAME_MODE; a missing key falls back to GAME_MODE
	 * everywhere it is read.
	 */
	public static final String OPEN_PUZZLE_MODE = "openPuzzleMode";
	public static final int EDITION_MODE = 0;
	public static final int GAME_MODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView header = (TextView) findViewById(R.id.header);
		int openPuzzleMode = getIntent().getExtras().getInt(OPEN_PUZZLE_MODE,
				GAME_MODE);
		// The header text and icon follow the open mode; onPuzzleSelect reads the same extra, so
		// title and action match.
		if (openPuzzleMode == EDITION_MODE) {
			header.setText(R.string.edit_puzzle);
			header.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.edit_puzzle, 0, 0, 0);
		} else {
			header.setText(R.string.my_puzzles);
			header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user, 0,
					0, 0);
		}

	}

	@Override
	protected int getContentView() {
		return R.layout.select_puzzle_simple_header;
	}

	@Override
	protected int getLastPosition() {
		return MyAppPreferences.getLastPositionUser(this);
	}

	/**
	 * ... open the selected puzzle in the editor or in game mode, depending on the open mode
	 * @param fileName file of the selected puzzle
	 */
	@Override
	public void onPuzzleSelect(String fileName) {
		int openPuzzleMode = getIntent().getExtras().getInt(OPEN_PUZZLE_MODE,
				GAME_MODE);
		if (openPuzzleMode == EDITION_MODE) {
			launchGameEditorActivity(fileName);
		} else {
			launchGameNormalActivity(fileName);
		}
	}

	@Override
	protected SelectPuzzleAdapter getAdapter() {
		// A new adapter is built only while the field is null, with the open mode deciding whether
		// unsolved miniatures are shown.
		if (adapter == null) {
			return new SelectPuzzleUserAdapter(SelectPuzzleUser.this,
					getIntent().getExtras().getInt(OPEN_PUZZLE_MODE, GAME_MODE));
		} else {
			return adapter;
		}

	}

	/**
	 * ... save selector current position
	 * @param position
	 */
	@Override
	public void onSavingSelectorPosition(int position) {
		// Stored under the user-list key that getLastPosition reads, so this list keeps its own
		// scroll position.
		MyAppPreferences.saveLastPositionUser(this, position);
	}

}
