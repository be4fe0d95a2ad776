/*
 * Info dialog for puzzles received from a friend: it shows the author's name, falling back to the
 * unknown string, and the author's profile picture, and never queries the server.
 */
package com.galsanix.customdialogs;

import android.content.Context;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.nonologic.R;

/**
 * CustomDialog to show the information of a puzzle Downloaded
 * from Facebook User
 */
public class InfoDialogFriend extends InfoDialog {

	/**
	 * Protected, unlike the two-argument form; the factory in InfoDialog reaches it from the same
	 * package.
	 */
	protected InfoDialogFriend(Context context, final PuzzleBean puzzleBean,int currentHints) {
		super(context, puzzleBean, currentHints);
	}
	
	public InfoDialogFriend(Context context, final PuzzleBean puzzleBean) {
		this(context, puzzleBean, -1);		
	}

	@Override
	protected int getContentView() {
		return R.layout.info_dialog_friend;
	}

	@Override
	protected int getLogo() {
		return R.drawable.facebook_user_small;		
	}


	@Override
	protected int getMainImage() {	
		return (puzzleBean.getLocalRecord() != 0) ? R.drawable.check_puzzle_on 
				: R.drawable.check_puzzle_off;
	}



	/**
	 * do not show Remote data
	 */
	@Override
	protected void requestRemoteData() {}

	@Override
	protected void setExtraData() {
		setAuthor();		
	}


	/**
	 * set the Author field and ProfilePictureView
	 */
	private void setAuthor() {
		TextView author = (TextView)findViewById(R.id.author);		
		String authorStr = puzzleBean.getAuthor();		
		if (authorStr == null)
			authorStr = getContext().getString(R.string.unknown);		
		author.setText(authorStr);		
		
		ProfilePictureView authorImage = (ProfilePictureView)findViewById(R.id.userImage);		
		String authorId = puzzleBean.getAuthorId();				
		// Unlike the downloaded dialog, the id is passed on unchecked and the picture view is
		// never hidden.
		authorImage.setProfileId(authorId);
	}
}
