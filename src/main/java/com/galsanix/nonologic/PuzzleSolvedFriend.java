/*
 * Solved screen for friend puzzles: it uses the friend layout, leaves rating and remote data
 * empty, and shows the puzzle author's name and profile picture from the author id.
 */
package com.galsanix.nonologic;

import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

public class PuzzleSolvedFriend extends PuzzleSolvedActivity {

	@Override
	protected int getContentView() {
		return R.layout.puzzle_solved_friend;
	}

	@Override
	protected void setRatingData() {
	}
	
	@Override
	protected void setExtraData() {
		setAuthor();
	}
	
	private void setAuthor() {
		TextView author = (TextView) findViewById(R.id.author);
		author.setText(puzzleBean.getAuthor());
		ProfilePictureView authorImage = (ProfilePictureView) findViewById(R.id.userImage);
		authorImage.setProfileId(puzzleBean.getAuthorId());
	}	
	
	@Override
	protected void requestRemoteData() {
	}
	
}
