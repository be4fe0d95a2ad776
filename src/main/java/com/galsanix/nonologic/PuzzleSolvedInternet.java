/*
 * Shows the result screen for a downloaded puzzle: the heart rating, a rate button, the author and
 * the world record fetched from the server. requestRemoteData leads to setRemoteData. That either
 * uploads the player's lower time through uploadNewWorldRecord or prints the received record, and
 * any error shows a '?' placeholder with a retry icon. The rated flag is shared by the rate
 * button, the rating callback and the saved instance state, so a rating already sent keeps the
 * button disabled after recreation.
 */
package com.galsanix.nonologic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.OnRemotePuzzleRequest;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.helpers.WorldRecord;
import com.galsanix.preference.Languages;
import com.galsanix.preference.UserPreference;

public class PuzzleSolvedInternet extends PuzzleSolvedActivity {

	private static final String RATED = "rated";

	/**
	 * True once the server accepted a rating or the user resubmitted an unchanged one;
	 * setExtraData disables the rate button while it holds.
	 */
	private boolean rated = false;

	private OnRateListener rateListener = new OnRateListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is read before super.onCreate runs, so it already holds the saved value during
		// the superclass's creation work.
		if (savedInstanceState != null) {
			rated = savedInstanceState.getBoolean(RATED);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shared callback for first and changed ratings. On success it loads the puzzle from its file,
	 * marks it rated, stores the rating the server returned and writes the file back. On error it
	 * re-enables the button that OnRateListener disabled.
	 */
	private OnRemotePuzzleRequest onRemoteRatingResponse = new OnRemotePuzzleRequest() {

		@Override
		public void onRemotePuzzleInfoReady(RemotePuzzle remotePuzzle) {
			PuzzleBean puzzle = PuzzleBean.getFromFile(
					PuzzleSolvedInternet.this, fileName);
			puzzle.setRated(true);
			puzzle.setRating(remotePuzzle.getRating());
			puzzle.toFile(PuzzleSolvedInternet.this, fileName);
			rated = true;
		}

		@Override
		public void onRemotePuzzleInfoError(String errorMsg) {
			setRateButtonEnabled(true);

		}
	};

	@Override
	protected int getContentView() {
		return R.layout.puzzle_solved_internet;
	}

	@Override
	protected void setRatingData() {
		// The heart bar starts at the stored puzzle rating; getUserRating later reads this same
		// bar.
		TableRow ratingRow = (TableRow) findViewById(R.id.ratingRow);
		RatingBar rbHearts = (RatingBar) findViewById(R.id.ratingHeart);
		rbHearts.setRating(puzzleBean.getRating());
		ratingRow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void requestRemoteData() {
		RemotePuzzle.requestRemotePuzzle(PuzzleSolvedInternet.this, fileName,
				progressView,
				new OnRemotePuzzleRequest() {

					@Override
					public void onRemotePuzzleInfoError(String errorMsg) {
						setNoRemoteDataReceived();
					}

					@Override
					public void onRemotePuzzleInfoReady(RemotePuzzle remotePuzzle) {
						setRemoteData(remotePuzzle);
					}

				});

	}

	private void setRemoteData(RemotePuzzle remotePuzzle) {

		// Takes the smaller of this solve's time and the best time: time 90000 and bestTime 75000
		// give 75000. A record of 80000 is beaten, so 75000 is uploaded; a record of 0 means none
		// exists yet, so any time is uploaded; without a stored user id the received record is
		// only printed.
		long lowestTime = time > bestTime ? bestTime : time;

		// If live time or best time is lower, then we have a new world record
		if ((lowestTime < remotePuzzle.getWorldRecord()
				|| remotePuzzle.getWorldRecord() == 0)
						&& UserPreference.getUserId(this) != null)
			uploadNewWorldRecord(lowestTime);
		else {
			printWorldRecordData(remotePuzzle);
		}
	}

	private void printWorldRecordData(RemotePuzzle remotePuzzle) {
		TextView worldRecordTv = (TextView) findViewById(R.id.worldRecordTime);
		TextView worldRecordNameTv = (TextView) findViewById(R.id.worldRecordName);
		TextView worldRecordLocationTv = (TextView) findViewById(R.id.worldRecordCountry);

		ProfilePictureView profilePicture = (ProfilePictureView) findViewById(R.id.recordImage);

		// A null or empty id hides the picture and resets its id to empty; name and location below
		// follow the same null-or-empty rule.
		String profileId = remotePuzzle.getWorldRecordUserId();
		if (!"".equals(profileId) && profileId != null) {
			profilePicture.setVisibility(View.VISIBLE);
			profilePicture.setProfileId(profileId);
		} else {
			profilePicture.setVisibility(View.GONE);
			profilePicture.setProfileId("");
		}

		// Set record time value in TextView
		worldRecordTv.setText(MyChronometer
				.formatMillisWithDecimals(remotePuzzle.getWorldRecord()));
		// Set record name value in TextView
		if (!"".equals(remotePuzzle.getWorldRecordName())
				&& remotePuzzle.getWorldRecordName() != null) {
			worldRecordNameTv.setVisibility(View.VISIBLE);
			worldRecordNameTv.setText(remotePuzzle.getWorldRecordName());
		} else
			worldRecordNameTv.setVisibility(View.GONE);

		// Set Location value in TextView
		if (!"".equals(remotePuzzle.getWorldRecordLocation())
				&& remotePuzzle.getWorldRecordLocation() != null) {
			worldRecordLocationTv.setVisibility(View.VISIBLE);
			worldRecordLocationTv.setText(remotePuzzle.getWorldRecordLocation());
		} else
			worldRecordLocationTv.setVisibility(View.GONE);

		// The icons are compared against the record just printed, which after an upload is the
		// server's reply.
		setTextViewIcons(remotePuzzle.getWorldRecord());
	}

	private void setTextViewIcons(long worldRecord) {
		TextView timeScoreTv = (TextView) findViewById(R.id.time);
		// With a record of 80000, time 90000 gets only the chronometer icon, while time 80000 or a
		// record of 0 also gets the record badge.
		if (time > worldRecord && worldRecord != 0)
			timeScoreTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chrono, 0, 0, 0);
		else
			timeScoreTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chrono, 0, R.drawable.world_record, 0);

		TextView localRecordTv = (TextView) findViewById(R.id.bestTime);
		// The best time is badged only on an exact millisecond match with the record.
		if (bestTime == worldRecord)
			localRecordTv
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.user_chrono, 0, R.drawable.world_record,
							0);
		else
			localRecordTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.user_chrono, 0, 0, 0);
	}

	/**
	 * A first rating is sent with previous rating 0 and the flag true. A changed rating sends the
	 * stored previous rating with the flag false. An unchanged rating sends nothing and only sets
	 * rated, leaving the button disabled.
	 */
	private void ratePuzzle() {
		ProgressBar rateProgressBar = (ProgressBar) findViewById(R.id.progressBarRate);
		if (!puzzleBean.isRated()) {
			RemotePuzzle.saveRate(PuzzleSolvedInternet.this, fileName,
					getUserRating(), 0, true, rateProgressBar,
					onRemoteRatingResponse);
		} else if (puzzleBean.getRating() != getUserRating()) {
			RemotePuzzle.saveRate(PuzzleSolvedInternet.this, fileName,
					getUserRating(), puzzleBean.getRating(), false,
					rateProgressBar, onRemoteRatingResponse);
		} else {
			// If the user didn't change the rating, then we don't need to
			// update the puzzle nor the device file
			rated = true;
		}
	}

	/**
	 * 
	 * @return the progress of the rating bar chosen by the user
	 */
	private int getUserRating() {
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingHeart);
		// Uses the bar's integer progress rather than its float rating, so a whole number of steps
		// is sent.
		return ratingBar.getProgress();
	}

	/**
	 * Classes and methods to update world record scores
	 * 
	 */

	// This method is only executed when the record time is smaller than
	// the one saved in the server, or no record is saved yet
	private void uploadNewWorldRecord(long recordTime) {
		// The record carries the stored user id and name plus the location country code;
		// OnWorldRecordUpdated handles the reply.
		WorldRecord wr = new WorldRecord(recordTime,
				UserPreference.getUserId(this),
				UserPreference.getName(this),
				Languages.getLocationCountryCode());
		RemotePuzzle.saveWorldRecord(this, fileName, wr, progressView,
				new OnWorldRecordUpdated());
	}

	private class OnWorldRecordUpdated implements OnRemotePuzzleRequest {
		@Override
		public void onRemotePuzzleInfoError(String errorMsg) {
			setNoRemoteDataReceived();
		}

		@Override
		public void onRemotePuzzleInfoReady(RemotePuzzle remotePuzzle) {
			printWorldRecordData(remotePuzzle);
		}
	}

	private void setNoRemoteDataReceived() {

		TextView tvWorldRecordTime = (TextView) findViewById(R.id.worldRecordTime);

		TextView tvWorldRecordName = (TextView) findViewById(R.id.worldRecordName);

		TextView tvWorldRecordCountry = (TextView) findViewById(R.id.worldRecordCountry);

		// The refresh icon's click starts a new request and hides the icon again; another error
		// shows it once more.
		tvWorldRecordTime.setText("?");
		tvWorldRecordName.setVisibility(View.GONE);
		tvWorldRecordCountry.setVisibility(View.GONE);

		final ImageView refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestRemoteData();
				refresh.setVisibility(View.GONE);
			}
		});
	}

	private void setAuthor() {
		TextView author = (TextView) findViewById(R.id.author);
		author.setText(puzzleBean.getAuthor());

		ProfilePictureView profilePicture = (ProfilePictureView) findViewById(R.id.userImage);

		// With an author id the picture replaces the text icon; otherwise the picture is hidden
		// and the small author icon sits beside the name.
		String profileId = puzzleBean.getAuthorId();
		if (!"".equals(profileId) && profileId != null) {
			author.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			profilePicture.setVisibility(View.VISIBLE);
			profilePicture.setProfileId(profileId);
		} else {
			profilePicture.setVisibility(View.GONE);
			author.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.author_small, 0, 0, 0);
			profilePicture.setProfileId("");
		}
	}

	@Override
	protected void setExtraData() {
		setRateButtonEnabled(!rated);
		setAuthor();
		setRegisterVisibility();
	}

	private void setRateButtonEnabled(boolean enabled) {
		Button rateButton = (Button) findViewById(R.id.rateButton);

		if (enabled)
			rateButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.star_on, 0, 0, 0);
		else
			rateButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.star_off, 0, 0, 0);
		// Icon, enabled state and listener are changed together, so a disabled button has no click
		// handler.
		rateButton.setEnabled(enabled);
		rateButton.setOnClickListener(enabled ? rateListener : null);
	}

	private class OnRateListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Disabled before the upload so repeated taps can't send the rating twice.
			setRateButtonEnabled(false);
			ratePuzzle();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		rated = savedInstanceState.getBoolean(RATED);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves rated so a rating already sent stays blocked after recreation.
		savedInstanceState.putBoolean(RATED, rated);
		super.onSaveInstanceState(savedInstanceState);
	}

}
