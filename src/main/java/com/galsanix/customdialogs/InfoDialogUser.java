/*
 * Info dialog for the user's own puzzles: only the base fields are shown, with the user logo and a
 * solved check when a local record exists, and there is no extra data and no server request.
 */
package com.galsanix.customdialogs;

import android.content.Context;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.nonologic.R;

public class InfoDialogUser extends InfoDialog {
	

	public InfoDialogUser(Context context, final PuzzleBean puzzleBean) {		
		this(context, puzzleBean, -1);		
	}
	
	
	public InfoDialogUser(Context context, final PuzzleBean puzzleBean, int currentHint) {		
		super(context, puzzleBean, currentHint);	
	}


	@Override
	protected int getLogo() {
		return R.drawable.user_small;
	}

	@Override
	protected int getMainImage() {
		return (puzzleBean.getLocalRecord() != 0) ? R.drawable.check_puzzle_on 
				: R.drawable.check_puzzle_off;
	}
	
	@Override
	protected int getContentView(){
		return R.layout.info_dialog_user;
	}

	@Override
	protected void requestRemoteData() {}
	

	@Override
	protected void setExtraData() {}
}
