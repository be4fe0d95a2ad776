/*
 * Info dialog for downloaded puzzles. It shows the author's name and profile picture, then fetches
 * the puzzle's heart rating and world record from the server. The base constructor calls every
 * hook (getContentView, getLogo, getMainImage, setExtraData, requestRemoteData), and puzzleBean is
 * already set when they run. When the reply arrives, setRemoteData fills the rating and record,
 * and uploads the local time through saveWorldRecord if it beats the world record. A failure of
 * either request falls back to setNoRemoteDataReceived, whose refresh icon repeats the info
 * request.
 */
package com.galsanix.customdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.OnRemotePuzzleRequest;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.helpers.WorldRecord;
import com.galsanix.nonologic.R;
import com.galsanix.preference.Languages;
import com.galsanix.preference.UserPreference;

public class InfoDialogDownloaded extends InfoDialog {


	
	public InfoDialogDownloaded(Context context, final PuzzleBean puzzleBean) {		
		// Passes -1 as the hint count, which makes the base setHints hide the hints field.
		this(context, puzzleBean,-1);
	}
	
	
	public InfoDialogDownloaded(Context context, final PuzzleBean puzzleBean, int currentHint) {		
		super(context, puzzleBean, currentHint);				
	}
	
	protected int getContentView(){
		return R.layout.info_dialog_downloaded;
	}


	@Override
	protected int getLogo() {
		return R.drawable.world_small;
	}
	

	/**
	 * set the AuthorTextView with the Author's name and his profile picture
	 */
	private void setAuthor() {
		TextView author = (TextView)findViewById(R.id.author);		
		String authorStr = puzzleBean.getAuthor();
		if (authorStr == null)
			authorStr = getContext().getString(R.string.unknown);		
		author.setText(authorStr);		
		
		ProfilePictureView profilePicture = (ProfilePictureView)findViewById(R.id.userImage);		
		String profileId = puzzleBean.getAuthorId();		
		
		// A null or empty author id hides the picture, puts the generic author icon beside the
		// name instead, and resets the picture view's id to empty.
		if ("".equals(profileId) || profileId == null){
			profilePicture.setVisibility(View.GONE);
			author.setCompoundDrawablesWithIntrinsicBounds(R.drawable.author_small, 0, 0, 0);
			profilePicture.setProfileId("");
		} else {
			author.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			profilePicture.setVisibility(View.VISIBLE);
			profilePicture.setProfileId(profileId);
		}
	}

	@Override
	protected void requestRemoteData() {
	
		
		// Called once from the base constructor and again from the refresh icon; the progressView
		// found in the layout is passed along with the request, and the callbacks below update the
		// dialog.
		RemotePuzzle.requestRemotePuzzle(getContext(), puzzleBean.getFileName(), progressView,
							new OnRemotePuzzleRequest(){
								@Override
								public void onRemotePuzzleInfoReady(
										RemotePuzzle remotePuzzle) {
									setRemoteData(remotePuzzle);										
								}
		
								@Override
								public void onRemotePuzzleInfoError(String errorMsg) {
									setNoRemoteDataReceived();									
								}
							});		
	}
	
	/**
	 * Set the Ratings hearts and the World Record
	 */
	private void setRemoteData(RemotePuzzle remotePuzzle) {

		//<< worldeRecord
		long wrTime = remotePuzzle.getWorldRecord();

		//set ratings 
		RatingBar rating = (RatingBar)findViewById(R.id.ratingHeart);
		rating.setVisibility(View.VISIBLE);
		rating.setRating(remotePuzzle.getHeartNumber());

		//world record
		TextView worldRecordTv = (TextView)findViewById(R.id.worldRecord);
		// The upload check that follows needs a nonzero local record, a stored user id, and either
		// no server record yet (wrTime 0) or a faster local time. For example, a local 65000 ms
		// against 70000 ms uploads, but against 60000 ms it does not.
		worldRecordTv.setText(MyChronometer.formatMillis(wrTime));

		//if localRecord is the new record, and a userId is available, upload it to the Server
		if (((puzzleBean.getLocalRecord() < wrTime) || (wrTime == 0)) && //is a new World Record
		UserPreference.getUserId(super.getOwnerActivity()) != null && puzzleBean.getLocalRecord() != 0)//userId and record Time != 0												

			uploadNewWorldRecord();									
	}		


	//upload the new record to the server	
	private void uploadNewWorldRecord() {							
		// Builds the entry from the local time, the stored user id and name, and the device's
		// location country code.
		WorldRecord wr = new WorldRecord(puzzleBean.getLocalRecord(), 
				UserPreference.getUserId(super.getOwnerActivity()),
				UserPreference.getName(super.getOwnerActivity()),
				Languages.getLocationCountryCode());

		RemotePuzzle.saveWorldRecord(getContext(),puzzleBean.getFileName(), wr, 
				progressView, new OnWorldRecordUpdated());
	}
	

	@Override
	protected int getMainImage() {
		return (puzzleBean.getLocalRecord() != 0) ? R.drawable.check_puzzle_on 
				: R.drawable.check_puzzle_off;
	}
	
	
	private class OnWorldRecordUpdated implements OnRemotePuzzleRequest{

		@Override
		public void onRemotePuzzleInfoReady(RemotePuzzle remotePuzzle) {

			//change local Record Icon and remove its click listener
			TextView localRecordTv = (TextView)findViewById(R.id.recordTime);
			// Reached only after the server accepted the upload: the local record gets the
			// user_chrono icon and loses its click listener, then the record returned by the
			// server is shown.
			localRecordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_chrono, 0, 0, 0);
			localRecordTv.setOnClickListener(null);

			//show new World Record in local Dialog
			TextView worldRecordTv = (TextView)findViewById(R.id.worldRecord);
			worldRecordTv.setText(MyChronometer.formatMillis(remotePuzzle.getWorldRecord()));				

		}

		@Override
		public void onRemotePuzzleInfoError(String errorMsg) {
			// An upload failure takes the same fallback as a failed info request, so tapping
			// refresh repeats the info request, which runs the upload check again.
			setNoRemoteDataReceived();			
		}
		
	}

	/**
	 * INet problem when requesting data, set Default values, include a refresh button
	 * to try and request again
	 */
	private void setNoRemoteDataReceived() {
		//hearts
		RatingBar rating = (RatingBar)findViewById(R.id.ratingHeart);
		rating.setVisibility(View.GONE);

		//world record
		TextView worldRecordTv = (TextView)findViewById(R.id.worldRecord);			
		worldRecordTv.setText("?");

		// The refresh icon hides itself once tapped; a further failure shows it again through this
		// method.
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
		setAuthor();		
	}			
}
