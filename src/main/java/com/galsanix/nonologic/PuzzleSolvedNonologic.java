/*
 * Shows the result screen for a built-in puzzle. The difficulty bar, the earned medal and the
 * medal target times still open appear only for puzzles whose source is 0. requestRemoteData leads
 * to setRemoteData, which uploads the player's lower time when a user id is stored and that time
 * beats the record or no record exists; otherwise it prints the received record. After an upload,
 * success prints the server's reply, and any error shows a '?' placeholder with a retry icon.
 */
package com.galsanix.nonologic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.OnRemotePuzzleRequest;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.helpers.WorldRecord;
import com.galsanix.preference.Languages;
import com.galsanix.preference.UserPreference;

public class PuzzleSolvedNonologic extends PuzzleSolvedActivity {

	@Override
	protected void setRatingData() {
		RatingBar rbDifficulty = (RatingBar) findViewById(R.id.difficulty);
		// Difficulty shows the puzzle group as its star count and is hidden for any other source.
		if (puzzleBean.getSource() == 0) {
			rbDifficulty.setVisibility(View.VISIBLE);
			rbDifficulty.setRating(puzzleBean.getPuzzleGroup());
		} else
			rbDifficulty.setVisibility(View.GONE);
	}

	@Override
	protected int getContentView() {
		return R.layout.puzzle_solved_nonologic;
	}

	private void setAchievementsValues() {
		LinearLayout achievementLayout = (LinearLayout) findViewById(R.id.achievementsLayout);

		if (puzzleBean.getSource() == 0) {
			TextView silverAchievement = (TextView) findViewById(R.id.silverAchievementText);
			TextView goldAchievement = (TextView) findViewById(R.id.goldAchievementText);

			// Switches on the achievement stored with the puzzle and shows the targets still open:
			// bronze shows the silver and gold times, silver only gold, and gold hides the whole
			// layout. Any other value leaves the layout's visibility as it was.
			switch (puzzleBean.getAchievement()) {
			case PuzzleBean.ACHIEVEMENT_BRONZE:
				achievementLayout.setVisibility(View.VISIBLE);
				silverAchievement.setVisibility(View.VISIBLE);
				silverAchievement.setText(MyChronometer.formatMillis(puzzleBean
						.getSilverTime()));

				goldAchievement.setVisibility(View.VISIBLE);
				goldAchievement.setText(MyChronometer.formatMillis(puzzleBean
						.getGoldTime()));
				break;
			case PuzzleBean.ACHIEVEMENT_SILVER:
				achievementLayout.setVisibility(View.VISIBLE);
				silverAchievement.setVisibility(View.GONE);
				goldAchievement.setVisibility(View.VISIBLE);
				goldAchievement.setText(MyChronometer.formatMillis(puzzleBean
						.getGoldTime()));
				break;
			case PuzzleBean.ACHIEVEMENT_GOLD:
				achievementLayout.setVisibility(View.GONE);
				break;
			}
		} else
			achievementLayout.setVisibility(View.GONE);
	}

	private void setAchievementImage() {
		ImageView image = (ImageView) findViewById(R.id.achievementImage);
		if (puzzleBean.getSource() == 0) {
			// Unlike setAchievementsValues, this asks for the medal earned by this solve's time; a
			// value outside the three medals hides the image, and for other sources the image is
			// left untouched.
			switch (puzzleBean.getAchievement(time)) {
			case PuzzleBean.ACHIEVEMENT_BRONZE:
				image.setImageResource(R.drawable.bronze_achievement);
				break;
			case PuzzleBean.ACHIEVEMENT_SILVER:
				image.setImageResource(R.drawable.silver_achievement);
				break;
			case PuzzleBean.ACHIEVEMENT_GOLD:
				image.setImageResource(R.drawable.gold_achievement);
				break;
			default:
				image.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void requestRemoteData() {
		RemotePuzzle.requestRemotePuzzle(PuzzleSolvedNonologic.this, fileName,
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

		// Time 90000 and bestTime 75000 give 75000, which is uploaded when a user id is stored and
		// the record is above 75000 or is 0.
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

	private void uploadNewWorldRecord(long recordTime) {
		// The record carries the stored user id and name plus the location country code;
		// OnWorldRecordUpdated handles the server's reply.
		WorldRecord wr = new WorldRecord(recordTime,
				UserPreference.getUserId(this),
				UserPreference.getName(this),
				Languages.getLocationCountryCode());
		RemotePuzzle.saveWorldRecord(this, fileName, wr, progressView,
				new OnWorldRecordUpdated());
	}

	private void printWorldRecordData(RemotePuzzle remotePuzzle) {
		TextView tvWorldRecordTime = (TextView) findViewById(R.id.worldRecordTime);
		TextView tvWorldRecordName = (TextView) findViewById(R.id.worldRecordName);
		TextView tvWorldRecordCountry = (TextView) findViewById(R.id.worldRecordCountry);
		ProfilePictureView profilePicture = (ProfilePictureView) findViewById(R.id.recordImage);

		String profileId = remotePuzzle.getWorldRecordUserId();
		// Null or empty profile id, name and location each hide their view, and the picture id is
		// reset to empty.
		if (!"".equals(profileId) && profileId != null) {
			profilePicture.setVisibility(View.VISIBLE);
			profilePicture.setProfileId(profileId);
		} else {
			profilePicture.setVisibility(View.GONE);
			profilePicture.setProfileId("");
		}

		// Set record time value in TextView
		tvWorldRecordTime.setText(MyChronometer
				.formatMillisWithDecimals(remotePuzzle.getWorldRecord()));
		// Set record name value in TextView
		if (!"".equals(remotePuzzle.getWorldRecordName())
				&& remotePuzzle.getWorldRecordName() != null) {
			tvWorldRecordName.setVisibility(View.VISIBLE);
			tvWorldRecordName.setText(remotePuzzle.getWorldRecordName());
		} else
			tvWorldRecordName.setVisibility(View.GONE);

		// Set Location value in TextView
		if (!"".equals(remotePuzzle.getWorldRecordLocation())
				&& remotePuzzle.getWorldRecordLocation() != null) {
			tvWorldRecordCountry.setVisibility(View.VISIBLE);
			tvWorldRecordCountry.setText(remotePuzzle.getWorldRecordLocation());
		} else
			tvWorldRecordCountry.setVisibility(View.GONE);

		setTextViewIcons(remotePuzzle.getWorldRecord());
	}

	private void setTextViewIcons(long worldRecord) {
		TextView timeScoreTv = (TextView) findViewById(R.id.time);
		// With a record of 80000, time 90000 shows only the chronometer, while time 80000 or a
		// record of 0 also shows the record badge; the best time is badged only on an exact match.
		if (time > worldRecord && worldRecord != 0)
			timeScoreTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chrono, 0, 0, 0);
		else
			timeScoreTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chrono, 0, R.drawable.world_record, 0);

		TextView localRecordTv = (TextView) findViewById(R.id.bestTime);
		if (bestTime == worldRecord)
			localRecordTv
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.user_chrono, 0, R.drawable.world_record,
							0);
		else
			localRecordTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.user_chrono, 0, 0, 0);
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

		// The refresh icon re-runs requestRemoteData and hides itself until another error shows it
		// again.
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

	@Override
	protected void setExtraData() {
		// The medal image comes from this solve's time, the target times from the stored
		// achievement.
		setAchievementImage();
		setAchievementsValues();
		setRegisterVisibility();
	}

}
