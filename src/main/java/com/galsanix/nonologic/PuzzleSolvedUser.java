/*
 * Result screen for a user-made puzzle that supplies its own layout and leaves every other hook
 * empty.
 */
package com.galsanix.nonologic;

public class PuzzleSolvedUser extends PuzzleSolvedActivity {

	@Override
	protected void setRatingData() {
		// Do Nothing
	}

	@Override
	protected int getContentView() {
		return R.layout.puzzle_solved_user;
	}

	@Override
	protected void setExtraData() {
		// Do Nothing
	}

	@Override
	protected void requestRemoteData() {
		// Do Nothing
	}

}
