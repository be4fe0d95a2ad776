/*
 * Info dialog for the game's own puzzles, where source 0 marks the main pack. Only main-pack
 * puzzles show a difficulty rating, an achievement medal as the main image and the silver and gold
 * target times. Pack puzzles show the pack's logo and a solved check instead. Every puzzle still
 * requests its world record from the server: setRemoteData shows it and uploads the local time
 * when it beats the record. A failure of either request leads to setNoRemoteDataReceived and its
 * refresh icon.
 */
package com.galsanix.customdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.OnRemotePuzzleRequest;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.helpers.WorldRecord;
import com.galsanix.nonologic.PurchaseActivity;
import com.galsanix.nonologic.R;
import com.galsanix.preference.Languages;
import com.galsanix.preference.UserPreference;

public class InfoDialogNonologic extends InfoDialog {
	

	public InfoDialogNonologic(Context context, final PuzzleBean puzzleBean) {		
		this(context, puzzleBean, -1);		
	}
	
	
	public InfoDialogNonologic(Context context, final PuzzleBean puzzleBean, int currentHint) {		
		super(context,puzzleBean, currentHint);			
	}	
	
	protected int getContentView(){
		return R.layout.info_dialog_nonologic;
	}

	@Override
	protected int getLogo() {
		int logo = R.drawable.nonologic_small;
		// A nonzero source means a purchased pack, whose logo comes from PurchaseActivity by
		// source id.
		if (puzzleBean.getSource() != 0){//is a package puzzle
			logo = PurchaseActivity.getPackLogo(puzzleBean.getSource());
		}
		return logo;
	}



	@Override
	protected int getMainImage() {		
		int imageId = R.drawable.check_puzzle_off;		

		// For main-pack puzzles the medal decides the image; an achievement value matching none of
		// the three cases keeps the unsolved check. Pack puzzles use isSolved, not a nonzero local
		// record as the other dialogs do.
		if (puzzleBean.getSource() == 0){//Nonologic Puzzle (from mainPack)	
			//if puzzle comes from Nonologic (the main pack), show achievement						
			switch (puzzleBean.getAchievement()){
			case PuzzleBean.ACHIEVEMENT_BRONZE: imageId = R.drawable.bronze_achievement; break;
			case PuzzleBean.ACHIEVEMENT_SILVER: imageId = R.drawable.silver_achievement; break;
			case PuzzleBean.ACHIEVEMENT_GOLD: imageId = R.drawable.gold_achievement; break;		
			}			
		} else {
			if (puzzleBean.isSolved()){
				imageId = R.drawable.check_puzzle_on;	
			}
		}		
		return imageId;
	}
	
	
	//------------------------------------------------------------------
	//Nonologic Specific
	//------------------------------------------------------------------
	
	
	/**
	 * set the Difficulty rating with 'stars' according to the puzzle group
	 */
	private void setDifficulty() {
		RatingBar rating = (RatingBar)findViewById(R.id.difficulty);
		
		if (puzzleBean.getSource() == 0){//is the Nonologic Pack
			rating.setVisibility(View.VISIBLE);
			// The puzzle group is used directly as the star count, so group 3 sets a rating of 3.
			rating.setRating(puzzleBean.getPuzzleGroup());
		} else {//other pack
			rating.setVisibility(View.GONE);			
		}		
	}
	

	@Override
	protected void requestRemoteData() {						
			
		RemotePuzzle.requestRemotePuzzle(getContext(), puzzleBean.getFileName(), progressView,
				new OnRemotePuzzleRequest(){
					@Override
					public void onRemotePuzzleInfoReady(RemotePuzzle remotePuzzle) {
						setRemoteData(remotePuzzle);											
					}

					@Override
					public void onRemotePuzzleInfoError(String errorMsg) {
						setNoRemoteDataReceived();
					}
				});												
		}
	
	
	/**
	 * set the Remote data into the XML
	 */
	private void setRemoteData(RemotePuzzle remotePuzzle){

		long wrTime = remotePuzzle.getWorldRecord();				

		//world record
		TextView worldRecordTv = (TextView)findViewById(R.id.worldRecord);			
		// Zero means the server has no record yet and is shown as --:--. The same zero also lets
		// any nonzero local time upload below; for example, a local 48000 ms against a 52000 ms
		// record uploads.
		worldRecordTv.setText(wrTime != 0 ? MyChronometer.formatMillis(wrTime) : "--:--");
		
		if ((puzzleBean.getLocalRecord() < wrTime || wrTime == 0) && //is a new World Record
			UserPreference.getUserId(super.getOwnerActivity()) != null && //userId is available 
			puzzleBean.getLocalRecord() != 0)//record Time != 0
			
			uploadNewWorldRecord();		
		
	}

	
	private void uploadNewWorldRecord() {
		WorldRecord wr = new WorldRecord(puzzleBean.getLocalRecord(), 
				UserPreference.getUserId(super.getOwnerActivity()),
				UserPreference.getName(super.getOwnerActivity()),
				Languages.getLocationCountryCode());
		
		RemotePuzzle.saveWorldRecord(getContext(),puzzleBean.getFileName(), wr, 
											progressView, new OnWorldRecordUpdated());
	}
				
	private class OnWorldRecordUpdated implements OnRemotePuzzleRequest{

		@Override
		public void onRemotePuzzleInfoReady(RemotePuzzle remotePuzzle) {
			//change local Record Icon and remove its click listener			
			TextView tvRecordTime = (TextView)findViewById(R.id.recordTime);			
			// Reached only after a successful upload: marks the local time with the user icon,
			// removes its click listener and shows the record returned by the server.
			tvRecordTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_small, 0, 0, 0);
			tvRecordTime.setOnClickListener(null);
			
			//update World Record
			TextView tvWorldRecordTime = (TextView)findViewById(R.id.worldRecord);			
			tvWorldRecordTime.setText(MyChronometer.formatMillis(remotePuzzle.getWorldRecord()));
		}

		@Override
		public void onRemotePuzzleInfoError(String errorMsg) {
			setNoRemoteDataReceived();			
		}		
	}

		

	private void setNoRemoteDataReceived(){
		
		//world record
		TextView worldRecordTv = (TextView)findViewById(R.id.worldRecord);			
		// Unlike the downloaded dialog, no heart rating is touched: only the record turns into ?,
		// and the refresh icon appears. Tapping it repeats requestRemoteData and hides the icon
		// until the next failure.
		worldRecordTv.setText("?");

		final ImageView refresh = (ImageView)findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				requestRemoteData();
				refresh.setVisibility(View.GONE);
			}
		});		
		
	}


	@Override
	protected void setExtraData() {
		setDifficulty();
		setAchievementsValues();		
	}


	/**
	 * set the achievement times of the puzzle into the XML
	 */
	private void setAchievementsValues(){
			
		LinearLayout achievementLayout = (LinearLayout)findViewById(R.id.achievementsLayout);
		
		if (puzzleBean.getSource() == 0){
			
			TextView silverAchievement = (TextView)findViewById(R.id.silverAchievementText);
			TextView goldAchievement = (TextView)findViewById(R.id.goldAchievementText);
			
			// Shows the times still to beat. With silver earned, only the gold time shows; gold
			// hides the whole row; any other value, bronze or none, shows both the silver and gold
			// times.
			switch (puzzleBean.getAchievement()){
			case PuzzleBean.ACHIEVEMENT_SILVER: achievementLayout.setVisibility(View.VISIBLE);				
						silverAchievement.setVisibility(View.GONE);
						goldAchievement.setVisibility(View.VISIBLE);
						goldAchievement.setText(MyChronometer.formatMillis(puzzleBean.getGoldTime()));
						break;
			case PuzzleBean.ACHIEVEMENT_GOLD: achievementLayout.setVisibility(View.GONE);	
						break;				
			default: achievementLayout.setVisibility(View.VISIBLE);
			 				silverAchievement.setVisibility(View.VISIBLE);
							silverAchievement.setText(MyChronometer.formatMillis(puzzleBean.getSilverTime()));	
							goldAchievement.setVisibility(View.VISIBLE);
							goldAchievement.setText(MyChronometer.formatMillis(puzzleBean.getGoldTime()));
						 	break;				
			}
		} else {//other pack
			achievementLayout.setVisibility(View.GONE);
		} 		
	}

}
