package com.galsanix.customdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.customviews.PuzzleStruct;
import com.galsanix.helpers.AndroidFileIO;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.nonologic.R;
import com.galsanix.preference.Languages;

/**
 * CustomDialog to show the information of a puzzle (rows, columns, record time, difficulty, author,...)
 */
public abstract class InfoDialog extends Dialog{

	protected View progressView;
	protected PuzzleBean puzzleBean;
	
	protected InfoDialog(Context context, final PuzzleBean puzzleBean, int currentHints){				 
		super(context);				
		
		//only Activity owner has the getOwnerActivity()
		if (context instanceof Activity)
			setOwnerActivity((Activity)context);
		
		setContentView(getContentView());
		setProgressView();
		
		this.puzzleBean = puzzleBean;
		
		//set Title		
		setTitle(R.string.info);
		
		Button ok = (Button)findViewById(R.id.buttonOk);
		ok.setOnClickListener(new OnOkClick());
		
		setUIData(currentHints);
	}
	
	
	/**
	 * set the views information. The extra data  and remote data
	 * are set in child classes
	 */
	private void setUIData(int currentHints) {
		setName();
		setSize();
		setSolvedImage();
		setLocalRecordTime();
		
		setHints(currentHints);
		setExtraData();		
		requestRemoteData();
	}

	/**
	 * get the right View to show the progress item 
	 */
	private void setProgressView(){	
		progressView = findViewById(R.id.progressBar);
	}
	 
	// get the right dialog according to the origin of the puzzleBean
	public static InfoDialog getGameInfoDialog(Context context, PuzzleBean puzzleBean,int currentHints){		
		
		String extension = AndroidFileIO.getFileExtension(puzzleBean.getFileName());
		
		return ("pzn".equals(extension)) ? new InfoDialogNonologic(context, puzzleBean,currentHints) :
			   ("pzd".equals(extension)) ? new InfoDialogDownloaded(context, puzzleBean, currentHints) :
			   ("pzu".equals(extension)) ? new InfoDialogUser(context, puzzleBean, currentHints) :
			   ("pzf".equals(extension)) ? new InfoDialogFriend(context, puzzleBean, currentHints) :
				    null;		
	}

	
	// same as getGameInfoDialog but w/o currentHints parameter
	public static InfoDialog getInfoDialog(Context context, PuzzleBean puzzleBean){		
		
		String extension = AndroidFileIO.getFileExtension(puzzleBean.getFileName());
		
		return ("pzn".equals(extension)) ? new InfoDialogNonologic(context, puzzleBean) :
			   ("pzd".equals(extension)) ? new InfoDialogDownloaded(context, puzzleBean) :
			   ("pzu".equals(extension)) ? new InfoDialogUser(context, puzzleBean) :
			   ("pzf".equals(extension)) ? new InfoDialogFriend(context, puzzleBean) :
				    null;		
	}
	

	/**
	 * abstract method, child class implement it so then the layout will show one or the other
	 */
	protected abstract int getContentView();

	
	/**
	 * set the proper mainImage (may be different according to the puzzle origin) 
	 */
	private void setSolvedImage() {
		ImageView image = (ImageView)findViewById(R.id.solvedImage);		
		image.setImageResource(getMainImage());
	}
	
	/**
	 * abstract method, child class implement it so then the main image will be shown based
	 * on the puzzle origin (downloaded from web, own puzzle,...)
	 * @return the resource image located in res/drawables
	 */
	protected abstract int getMainImage();

	/**
	 * set NameTextView with the puzzle name
	 */
	private void setName() {
		TextView name = (TextView)findViewById(R.id.name);		
		name.setText(puzzleBean.getLanguage(Languages.getLocationLanguage()));		
		name.setCompoundDrawablesWithIntrinsicBounds(getLogo(), 0, 0, 0);
	}
	
	/**
	 * abstract method, returns the logo according to the puzzle origin (Nonologic puzzle, downloaded puzzle,..)
	 */
	protected abstract int getLogo();
	
	/**
	 * set The size of the Puzzle
	 */
	private void setSize() {
		TextView size = (TextView)findViewById(R.id.size);
		size.setText(puzzleBean.getRows() + " x " + puzzleBean.getColumns());		
	}
	
	/**
	 * set the Record time of the local Puzzle
	 */
	private void setLocalRecordTime() {
		TextView record = (TextView)findViewById(R.id.recordTime);
		if (puzzleBean.getLocalRecord() != 0)
			record.setText(MyChronometer.formatMillis(puzzleBean.getLocalRecord()));
		else
			record.setText("--:--");
	}	
	
	/**
	 * set the Current Hints field (according to the current solved board's Bean)
	 * @param currentHint -1 means that no new puzzle is created so no 
	 * 				solved board was opened, so dont show hints in this case
	 */
	protected void setHints(int currentHint) {
		
		TextView hints = (TextView)findViewById(R.id.hints);
		
		if (currentHint != -1){
			hints.setVisibility(View.VISIBLE);
			hints.setText(getContext().getString(R.string.hint) + " " + 
						  currentHint + "/" + PuzzleStruct.MAX_HINTS_ALLOWED);		
		} else {
			hints.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * abstract method, child class implement it so then the remote data request will be made or not
	 */	
	protected abstract void requestRemoteData();
	
	/**
	 * set the extra data information (abstract method, implemented in childs)
	 */
	protected abstract void setExtraData();
	
	
	/**
	 * attach the close button listener
	 */
	private class OnOkClick implements android.view.View.OnClickListener {		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

}
